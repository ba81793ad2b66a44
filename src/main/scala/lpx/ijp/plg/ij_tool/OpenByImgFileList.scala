package lpx.ijp.plg.ij_tool

import ij.ImageStack

import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg

object OpenByImgFileList {
  /**
   * Each non-empty line is an image path. Every slice of every file goes into one stack.
   */
  def openAsIst(imgFileListingFile: String): ImageStack = {
    val ips_sliceTitles = for (
          l <- UtilFile.file2lines(imgFileListingFile) if !l.isEmpty;
          (ip, sliceTitle) <- UtilImg.ist2ipsWithTitles(UtilImg.openAsIstOrRaise(l))
    ) yield (ip, sliceTitle)
    val (ips, titles) = ips_sliceTitles.unzip
    //TODO assert: 'ips' are not empty
    val (imgTypes, numXs, numYs) = (
        ips.map(ImgBase.apply).toSet, ips.map(_.getWidth).toSet, ips.map(_.getHeight).toSet)
    // An empty listing gives an empty type set, so it fails here too.
    require(imgTypes.size == 1, "imgType confliction") //TODO error message: detail for image type
    require(numXs.size == 1  &&  numYs.size == 1, "numXy confliction") //TODO error message: detail for XY

    UtilImg.ips2ist(ips, titles)
  }
}
