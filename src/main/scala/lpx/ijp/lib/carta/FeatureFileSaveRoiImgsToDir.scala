/*
 * Crops each ROI that has image information out of an image stack and saves it as a TIFF in a
 * directory. Each file is named by the ROI's id, zero-padded.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util
import ij.ImageStack

object FeatureFileSaveRoiImgsToDir extends Util.AppBase {
  override def main(args: Array[String]) {
    if (args.size != 3) {
      usage("<ft.csv> <imgFile> <dstDir>")
    }

    val ft = FeatureFile.loadFile(args(0))
    val ist = UtilImg.openAsIstOrRaise(args(1))
    val dstDir = args(2)

    FeatureFileSaveRoiImgsToDir(ft, ist, dstDir)
  }
  
  private def apply(ft:FeatureFile, ist:ImageStack, dstDir:String) {
    UtilFile.mkDir(dstDir)

    val namer = getRoiImgFilenameMaker(ft, dstDir)
    
    for (r <- ft) {
      // crop yields None for rows without image information, so those rows are skipped.
      for (ip <- r.crop(ist)) {
        UtilImg.saveAsTiff(ip, namer(r))
      }
    }
  }

  def getRoiImgFilenameMaker(ft: FeatureFile, dstDir: String): (FeatureFileRoi) => String = {
    // The padding width is the digit count of the largest id: a max id of 150 gives dst/%03d.tif,
    // so id 7 becomes dst/007.tif. max throws on an empty feature file.
    val maxId = ft.rois map (_.id) max

    val namer = "%s/%%0%sd.tif".format(dstDir, maxId.toString.size)

    return (r) => { namer.format(r.id) }
  }
}
