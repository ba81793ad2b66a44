/*
 * Pairs a slice's correlation with its numPix value; CorrelationDrawer writes both to the results
 * table.
 */
package lpx.ijp.plg.band_scatter

private[band_scatter] final case class CorrelationResult(correlation: Double, numPix: Double)
