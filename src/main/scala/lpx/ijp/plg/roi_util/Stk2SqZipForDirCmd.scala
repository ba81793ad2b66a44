/*
 * Command-line tool that walks an image directory and writes one ROI zip per stack: each file is
 * opened as a stack, StkSmpl turns it into z-tagged ROIs, and UtilRoi saves them under the
 * destination directory.
 */
package lpx.ijp.plg.roi_util

import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoi
import lpx.ijp.lib.Util.AppBase

object Stk2SqZipForDirCmd  extends AppBase {
  override def main(args:Array[String]):Unit = {
    if (args.size != 3) {
      usage("<img dir (stack)> <dst dir (roi-zip)> <withSliceTitle?>")
    }
    val srcDir = args(0)
    val dstDir = args(1)
    // Only "true" or "false" in any case parse; anything else throws IllegalArgumentException
    // before the destination directory is made.
    val withTitle = args(2).toBoolean
    UtilFile.mkDir(dstDir)
    iterFiles(srcDir, proc = (f, i, c) => {
      imgFile2roiZip(f, getDstFilename(f, dstDir), withTitle)
    })
  }
  private def imgFile2roiZip(imgFilename:String,
                             roiZipFilename:String,
                             withTitle:Boolean)
                           :Unit = {
    val ist = UtilImg.openAsIstOrRaise(imgFilename)
    val rzs = StkSmpl.ist2rois(ist, withTitle)
    UtilRoi.saveAsRoiZip(rzs, roiZipFilename)
  }
  private def getDstFilename( imgFilename:String,
                              dstDir:String)
                            :String = {
    return dstDir + "/" +
           new UtilFile.Name(imgFilename).basename + ".zip"
  }
}
