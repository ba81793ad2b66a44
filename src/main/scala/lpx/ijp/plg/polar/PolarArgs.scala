/*
 * Holds the eight polar parameters and writes them as the space-separated string that
 * Polar.parsePropStr reads back.
 */
package lpx.ijp.plg.polar

class PolarArgs(

  val startR: Double
  , val stopR: Double
  , val deltaR: Double

  , val startT: Double
  , val stopT: Double
  , val deltaT: Double

  , val defaultSrcNumX: Int
  , val defaultSrcNumY: Int
) {
def toPropStr = "%s %s %s %s %s %s %s %s".format(startR, stopR, deltaR, startT, stopT, deltaT, defaultSrcNumX, defaultSrcNumY)

}
