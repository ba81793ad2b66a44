/*
 * Plug-in class whose config passes its argument string unchanged to Ijp.config from enum_int.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.enum_int.Ijp

final class LpxEnumInt extends LpxPlugIn {
  def config(argStr: String) = Ijp.config(argStr)
}
