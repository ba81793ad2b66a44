package lpx.ijp.plg.vect_fld

import ij.ImageStack
import lpx.ijp.lib.{Img8, ProcStk, UtilImg}

/**
 * Draws the vector field of a two-slice x/y stack (as Gvf and Vfc make): a line of 255 from every
 * step-th pixel along its vector times scale.
 */
final class VectFld(step: Int, scale: Double) extends ProcStk {
  require(step >= 1, "step must be >= 1")

  override def titlePostfix = mkTitle("vf", step, scale)

  override def procStk(ist: ImageStack) = {
    require(ist.getSize == 2, "Vector field image must have 2 slices.")
    val (ipX, ipY) = (ist.getProcessor(1), ist.getProcessor(2))
    val (numX, numY) = UtilImg.dim(ipX)
    UtilImg.ip2ist(Img8.mkRet(numX, numY) { ipDst =>
      ipDst.setValue(255)
      for (y <- 0 until numY by step; x <- 0 until numX by step) ipDst.drawLine(
        x, y, (x + scale * ipX.getf(x, y)).round.toInt, (y + scale * ipY.getf(x, y)).round.toInt)
    })
  }
}
