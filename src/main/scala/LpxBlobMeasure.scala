/*
 * Plugin class whose config hands the argument string to the blob_measure Ijp object.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.blob_measure.Ijp

final class LpxBlobMeasure extends LpxPlugIn {
  def config( argStr: String ): Option[ () => Any ] = Ijp.config( argStr )
}
