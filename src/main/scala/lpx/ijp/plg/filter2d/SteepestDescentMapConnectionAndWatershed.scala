/*
 * Builds a steepest-descent map for each slice with the given connection, then converts that map
 * into a watershed segmentation with the same connection.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.ProcConv

/**
 * Process SteepestDescentMap and then convert to Watershed segmentation.
 */
final class SteepestDescentMapConnectionAndWatershed(connection: SteepestDescentMapConnection) extends ProcConv {
  private val sdmGetter: SteepestDescentMap = new SteepestDescentMap(connection)
  private val toWatershed: SteepestDescentMapToWatershed = new SteepestDescentMapToWatershed(connection)
  
  override def titlePostfix: String = mkTitle("sdmw", connection.abbr)
  /**
   * The watershed stage is given the map's output, not the raw slice, so the map must be computed
   * first.
   */
  override def procSli(ipSrc: ImageProcessor): ImageProcessor = toWatershed.apply(sdmGetter.apply(ipSrc))
}
