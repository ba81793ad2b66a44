/**
 * Plug-in whose config hands its argument string straight to lpx.ijp.plg.snake.Ijp.config and
 * returns that result.
 */
final class LpxSnake extends lpx.ijp.lib.LpxPlugIn {
	
  override def config( argStr : String ) = 
		lpx.ijp.plg.snake.Ijp.config (  argStr )
}
