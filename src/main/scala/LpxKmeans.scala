/*
 * Final class that combines three library traits and gets its configuration by passing the
 * argument string to Ijp.config.
 */
import lpx.ijp.plg.kmeans.Ijp

final class LpxKmeans
  extends lpx.ijp.lib.LpxGenericDialogInput
  with    lpx.ijp.lib.Util.AppBase
  with    lpx.ijp.lib.LpxPlugIn
{
  protected def config(argStr: String) = Ijp.config(argStr)
}
