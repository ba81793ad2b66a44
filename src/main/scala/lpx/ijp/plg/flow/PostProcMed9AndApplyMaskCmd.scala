/*
 * Loads flow data and applies the 'med9 neighbour filter. It then builds an 8-bit mask from a
 * noise image, setting pixels whose noise lies in [0, noiseThr) to 0xff, removes the background
 * with that mask and saves the result as the input name without its directory plus "-OUT.flow".
 */
package lpx.ijp.plg.flow

import ij.process.ImageProcessor
import lpx.ijp.lib.Img8.mkRet
import lpx.ijp.lib.{Util, UtilFile, UtilImg}

object PostProcMed9AndApplyMaskCmd extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.length != 3)
      usage("<flow-data> <mask-img> <noiseThr>")
    val (flowFile, maskImgFile, noiseThr) = (args(0), args(1), args(2).toFloat)
    proc(flowFile, maskImgFile, noiseThr)
  }

  def proc(flowFile: String, maskImgFile: String, noiseThr: Float) {
    val flowRes = Result.loadFile(flowFile).procNeighborFilter('med9)

    val ipSrc = UtilImg.openAsIpOrRaise(maskImgFile)
    // Mask is set where the noise lies in [0, noiseThr)
    val ipMask = mkRet(ipSrc)(ipDst => {
      for {i <- 0 until ipSrc.getPixelCount} {
        val noise = ipSrc.getf(i)
        if (noise >= 0 && noise < noiseThr) {
          ipDst.set(i, 0xff)
        }}})

    // The check runs only after filtering and mask building, so a size mismatch fails after that
    // work is done.
    require(
      ipMask.getWidth  == flowRes.orgNumX &&
      ipMask.getHeight == flowRes.orgNumY, "dimension mismatch")

    flowRes.removeBg(ipMask).saveFile(new UtilFile.Name(flowFile).withoutDir + "-OUT.flow")
  }
}
