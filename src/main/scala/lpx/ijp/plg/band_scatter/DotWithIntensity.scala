/*
 * Pairs a dot's integer pixel location with a float intensity value.
 */
package lpx.ijp.plg.band_scatter

case class DotWithIntensity(loc: ForDotsLoc, intensity: Float)
