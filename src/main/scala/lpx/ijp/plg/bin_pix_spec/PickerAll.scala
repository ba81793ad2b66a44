/*
 * Runs a Picker for every kind in Common.pickSyms on each slice and stacks the results, each slice
 * named after its kind.
 */
package lpx.ijp.plg.bin_pix_spec

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib._

final class PickerAll(afterPick: Symbol, outIs0: Boolean)
extends ProcAllSliToStk {

  private val pickers =
    Common.pickSyms.map{sym => new Picker(sym, afterPick, outIs0)}

  def titlePostfix = mkTitle("pa", afterPick, outIs0)
  def procSliToStk(ip: ImageProcessor, z: Int): ImageStack =
    process(ip)

  private def process(ip: ImageProcessor) =
    UtilImg.ips2ist(
      pickers.map(_.procSli(ip)),
      Common.pickSyms.map(_.name))
}
