/**
 * Plug-in whose config hands its argument string straight to lpx.ijp.plg.spectral.Ijp.config and
 * returns that result.
 */
final class LpxSpectral extends lpx.ijp.lib.LpxPlugIn {
	
  override def config( argStr : String ) = 
		lpx.ijp.plg.spectral.Ijp.config (  argStr )
}
