package lpx.ijp.lib.img_recog

import ij.process.{ImageProcessor}
import lpx.ijp.plg.features.LpxFeatures296
import lpx.ijp.lib.{ImgC, ImgF}

/**
 * [[Lpx08]] to be applied on captured images to generate feature vectors.
 *
 * @param desc feature vector description
 * @param ipWhole image where window images are captured
 * @param label optional label for the image.
 * @param minWinSize int[pixel]
 *                   minimum size of the window capturing images.
 */
final class Lpx08ForIp(desc:Lpx08, ipWhole:ImageProcessor, label:Option[Int], minWinSize:Int)
  extends FeatureForIp(desc, ipWhole, label, minWinSize) {
  import desc._

  // float image of each band: r, g, b for color, a single one for grayscale.
  private val ipsBand: Array[ImageProcessor] =
    if (isColor) {
      if (ImgC.is(ipWhole)) {
        val (r, g, b) = ImgC.split(ipWhole)
        Array(r, g, b).map(band => ImgF.asType(band, false))
      } else {
        // A grayscale input under a color description reuses one float image for all three bands,
        // so the vector still gets three band blocks of the expected length.
        val ipF = ImgF.asType(ipWhole, false)
        Array(ipF, ipF, ipF)
      }
    } else {
      Array(ImgF.asType(ipWhole, false))
    }

  def storeTo(xWin:Int, yWin:Int, sq:Int, dstVct:Array[Float]) {
    // Band blocks are written back to back from index 0, in r, g, b order for color.
    var dstVctIdx = 0
    for (ipBandBase <- ipsBand) {
      // crop and rescale
      // a window image part in a band.
      val ipBand = ImgF.crop(
        ipBandBase, xWin, yWin, sq, sq, false)
      val ip = rescaleTo match {
        case None => ipBand
        case Some(s) => {
          ipBand.setInterpolate(true)
          ipBand.resize(s, s)
        }
      }
      // compute and store features for the band.
      // NOTE:
      //  Elements of center x and center y are dropped.
      val res = LpxFeatures296.extract(ip)
      // The first two extracted values are center x and center y and are skipped, hence the offset
      // of 2 into res.
      for (j <- 0 until LpxFeatures296.NumOfFeaturesWithoutCenterXy) {
        dstVct(dstVctIdx) = res(j + 2)
        dstVctIdx += 1
      }
    }

    if (addWinInfo) {
      // The window info goes right after the band features, so dstVct must hold numDim entries.
      // The center is a float: xWin=10, sq=5 gives 12.5.
      dstVct(nDimViaPix + 0) = xWin + sq / 2f
      dstVct(nDimViaPix + 1) = yWin + sq / 2f
      dstVct(nDimViaPix + 2) = sq
    }
  }
}
