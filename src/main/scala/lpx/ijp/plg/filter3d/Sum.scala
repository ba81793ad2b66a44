/*
 * Applies a 3D sum filter: each pixel of each slice becomes the total of the neighbourhood
 * intensities around it, centre included.
 */
package lpx.ijp.plg.filter3d

import ij.ImageStack
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg.dim
import lpx.ijp.lib.UtilImg.ist2istZ

final class Sum(nei: NeiBase) extends ProcStk {
  def titlePostfix = mkTitle("sum", nei.forTitle)

  def procStk(ist: ImageStack) = {
    val (numX, numY, numZ) = dim(ist)
    val intExt = nei.mkIntsExtractorIncludingCenter(ist)
    ist2istZ(ist, (ip, z) => ImgBase(ip) mkRet (ip, ipDst => for (y <- 0 until numY; x <- 0 until numX) {
      // The total is not divided by the count, so output grows with neighbourhood size; for
      // example, values 2, 4 and 9 give 15.
      ipDst.setf(x, y, intExt(x, y, z).sum)
    }))
  }
}
