/*
 * Base of the per-slice processors, deriving the title suffix from the symbol.
 */
package lpx.ijp.plg.bin_pix_spec

import lpx.ijp.lib._

abstract class WithTitle(sym: Symbol) extends ProcConv {
  def titlePostfix = mkTitle(sym)
}
