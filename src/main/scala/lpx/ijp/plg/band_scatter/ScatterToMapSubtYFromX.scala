package lpx.ijp.plg.band_scatter

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF

object ScatterToMapSubtYFromX extends ScatterToMapBase {

  override def titlePostfix() = mkTitle("subtYFromX")

  /**
   * ScatterToMapEqAreaLine calls this to get the subtracted map.
   */
  def subtYFromE(ipScatter: ImageProcessor, ipInteg: ImageProcessor) =
                            scatterToMap(ipScatter, ipInteg)

  // Each pixel: integral of the region right of x and above y minus the region below y and left of x.
  override def scatterToMap(ipScatter: ImageProcessor, ipInteg: ImageProcessor) =
    ImgF.mkRet(256, 256, ipRet => {
      // Fixed 256x256 grid, so ipInteg must cover coordinates 0 to 255.
      for (y <- Range(0, 256); x <- Range(0, 256)) {
        val s = sum(ipInteg, x, 0, 255, y) - sum(ipInteg, 0, y, x, 255)
        ipRet.setf(x, y, s)
      }
    })

}
