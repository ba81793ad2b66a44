/*
 * Plug-in whose config hands the argument string straight to estimate_noise's Ijp.config.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.estimate_noise.Ijp

final class LpxEstimateNoise extends LpxPlugIn {  
  override def config(argStr: String) = Ijp.config(argStr)
}
