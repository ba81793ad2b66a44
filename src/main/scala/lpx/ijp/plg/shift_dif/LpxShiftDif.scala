import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.shift_dif.Ijp

/**
 * The plug-in class for the shift_dif processing. Its configuration is delegated to Ijp.
 */
final class LpxShiftDif extends LpxPlugIn {
  /**
   * Ijp resolves to the shift_dif package's object via the import, not another plug-in's Ijp.
   */
  override def config(argStr: String) = Ijp.config(argStr);
}
