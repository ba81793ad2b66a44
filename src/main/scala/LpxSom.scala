/**
 * Plug-in whose config hands its argument string straight to lpx.ijp.plg.som.Ijp.config and
 * returns that result.
 */
final class LpxSom extends lpx.ijp.lib.LpxPlugIn {
	
  override def config( argStr : String ) = 
		lpx.ijp.plg.som.Ijp.config (  argStr )
}
