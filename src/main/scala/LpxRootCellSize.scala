/*
 * Makes root_cell_size's Ijp an LpxPlugIn, passing config's argument string through unchanged.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.root_cell_size.Ijp

final class LpxRootCellSize extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
