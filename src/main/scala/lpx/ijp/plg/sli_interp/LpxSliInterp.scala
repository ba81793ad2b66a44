import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.sli_interp.Ijp

/**
 * The plug-in class for the sli_interp processing. Its configuration is delegated to Ijp.
 */
final class LpxSliInterp extends LpxPlugIn {
  /**
   * Ijp here is sli_interp's own; other plug-in packages define their own Ijp.
   */
  override def config(argStr: String) = Ijp.config(argStr);
}
