/*
 * Command that extracts features from an image using a named feature set for the regions listed in
 * a map CSV, and saves them as a feature file. The set name is resolved through str2featureSet,
 * and the image is opened as a stack.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util
import lpx.ijp.plg.features.Common.{ featureSetsNames, str2featureSet }

object FeatureFileExtractionUsingMapFileCmd extends Util.AppBase {
  override def main(args: Array[String]) {
    if (args.size != 5) usage("<ftSet> <imgFile> <srcMapFile>  <dstImgBase> <dstFtFile>\n" +
      "ftSet: " + featureSetsNames.mkString(" "))
    
    val dstImgBase = ImgBase.str2base(args(3))
    // An unknown set name prints a message and returns from main, so no output file is written.
    val ftSetCreator = str2featureSet.get(args(0)) match {
      case Some(f) => f
      case None => {
        println("unknown featureSet: %s".format(args(0)))
        return
      }
    }
    val ist = UtilImg.openAsIstOrRaise(args(1))
    FeatureFile.parseLines(ftSetCreator.mapcsvLines2ftcsvLines(ist, UtilFile.file2lines(args(2)), dstImgBase)).saveFile(args(4))
  }
}
