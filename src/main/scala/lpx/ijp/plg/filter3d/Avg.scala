/*
 * Applies a 3D mean filter: each pixel of each slice is replaced by the average of the stack
 * intensities that nei selects around it, centre included.
 */
package lpx.ijp.plg.filter3d

import ij.ImageStack
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg.dim
import lpx.ijp.lib.UtilImg.ist2istZ

final class Avg(nei: NeiBase) extends ProcStk {
  def titlePostfix = mkTitle("avg", nei.forTitle)

  def procStk(ist: ImageStack) = {
    val (numX, numY, numZ) = dim(ist)
    val intExt = nei.mkIntsExtractorIncludingCenter(ist)
    ist2istZ(ist, (ip, z) => ImgBase(ip) mkRet (ip, ipDst => for (y <- 0 until numY; x <- 0 until numX) {
      val ints = intExt(x, y, z)
      // Dividing the sum by the count gives the mean; for example, neighbours 2, 4 and 9 give 15 /
      // 3 = 5.
      ipDst.setf(x, y, ints.sum / ints.size)
    }))
  }
}
