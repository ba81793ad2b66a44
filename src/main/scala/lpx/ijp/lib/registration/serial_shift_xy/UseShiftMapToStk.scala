package lpx.ijp.lib.registration.serial_shift_xy

import ij.ImageStack
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg

/** As UseShiftMapToSli, but each tile on a canvas slice of its own. */
final class UseShiftMapToStk(toSli: UseShiftMapToSli) extends ProcStk {
  def titlePostfix = toSli.titlePostfix + "@stk"

  def procStk(istSrc: ImageStack) = UtilImg.mkIst(toSli.dstZ) { z => (toSli.draw(istSrc, Seq(z)), "" + z) }
}
