/*
 * Plugin class whose config hands the argument string to the blob Ijp object.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.blob.Ijp

final class LpxBlob extends LpxPlugIn {
  def config( argStr: String ): Option[ () => Any ] = Ijp.config( argStr )
}
