package lpx.ijp.lib.registration.serial_shift_xy

import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg

/** Specification of the expected overlap between tiles.
  * 
  * We define a query area which is mainly centered on a tile, but 
  * extended to the north, east, south, and west by deltaN, deltaE,
  * deltaS, and deltaW pixels, respectively.
  */
case class QueryArea(deltaN: Int, deltaE: Int, deltaS: Int, deltaW: Int) {

  /** The width of the query area. */
  val width  = deltaE + deltaW + 1

  /** The height of the query area. */
  val height = deltaN + deltaS + 1

  /** Finds the relative shift between two tiles by finding the tile's 
    * expected location within a shift map and picking the location (x, y) 
    * with the highest "score" (pixel value).
    *
    * The shift of tile with respect to the root of the shift map is 
    *
    * (x - deltaW, y - deltaN)
    */
  def getBetween(ipShiftMap: ImageProcessor): ShiftXy = {
    val (numX, numY) = UtilImg.dim(ipShiftMap)

    var best = Float.MinValue
    var bestX = 0
    var bestY = 0

    for (y <- 0 until numY; x <- 0 until numX) {
      val i = ipShiftMap.getf(x, y)
      // The strict comparison keeps the first maximum in row-major order, so ties go to the
      // smallest y, then x. NaN pixels never win; a map of only NaN yields (-deltaW, -deltaN).
      if (i > best) {
        bestX = x
        bestY = y
        best = i
      }
    }
    ShiftXy(bestX - deltaW, bestY - deltaN)
  }
}
