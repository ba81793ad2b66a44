/*
 * Base for odd, centred-window row filters: it checks range, then wraps each row pass in
 * Mirror.withPad with (range-1)/2 and 0 as pad amounts before calling the subclass.
 */
package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgPad.Mirror

abstract class Range(range: Int, axis: Symbol, name: String) extends ProcAxisSwapper(axis, Seq(name, range)) {
  require(range >= 3 && range % 2 == 1, "range must be odd and >= 3")

  final def procSliHoriz(ip: ImageProcessor): ImageProcessor =
    Mirror.withPad(ip, (range - 1) / 2, 0) { ip =>
      procSliHorizWithPad(ip)
    }

  /** `ip` is padded */
  protected def procSliHorizWithPad(ip: ImageProcessor): ImageProcessor
}
