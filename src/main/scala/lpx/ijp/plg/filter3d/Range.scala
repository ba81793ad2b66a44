/*
 * Applies a 3D range filter: each pixel of each slice becomes the spread of the neighbourhood
 * intensities around it, centre included.
 */
package lpx.ijp.plg.filter3d

import ij.ImageStack
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg.dim
import lpx.ijp.lib.UtilImg.ist2istZ

final class Range(nei: NeiBase) extends ProcStk {
  def titlePostfix = mkTitle("range", nei.forTitle)

  def procStk(ist: ImageStack) = {
    val (numX, numY, numZ) = dim(ist)
    val intExt = nei.mkIntsExtractorIncludingCenter(ist)
    ist2istZ(ist, (ip, z) => ImgBase(ip) mkRet (ip, ipDst => for (y <- 0 until numY; x <- 0 until numX) {
      val ints = intExt(x, y, z)
      // Max minus min measures local contrast; for example, values 3, 7 and 12 give 12 - 3 = 9,
      // and a flat region gives 0.
      ipDst.setf(x, y, ints.max - ints.min)
    }))
  }
}
