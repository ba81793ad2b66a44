package lpx.ijp.lib.registration.serial_shift_xy

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg

/** Specification of the expected overlap between two tiles as
  * a fraction of the tile width and height. All ratios must be 
  * in the interval [0, 1).
  * 
  * @param ratioN overlap ratio to the north.
  * @param ratioE overlap ratio to the east.
  * @param ratioS overlap ratio to the south.
  * @param ratioW overlap ratio to the west.
  */
case class Overlap(ratioN: Double, ratioE: Double, ratioS: Double, ratioW: Double) {

  import Overlap.{calcDelta, mapAcc}
 
  /** Create a QueryArea with number of pixels in each cardinal 
    * direction as specified by the overlap ratios.
    */
  def getQueryArea(ipTgt: ImageProcessor): QueryArea = {
    val (w, h) = UtilImg.dim(ipTgt)
    val deltaN = calcDelta(h, ratioN)
    val deltaE = calcDelta(w, ratioE)
    val deltaS = calcDelta(h, ratioS)
    val deltaW = calcDelta(w, ratioW)

    QueryArea(deltaN, deltaE, deltaS, deltaW)
  }

  def getOffsets(istTgt: ImageStack, istShiftMap: ImageStack): Array[ShiftXy] = {
    val ipsTgt = UtilImg.ist2ips(istTgt)
    val ipsMap = UtilImg.ist2ips(istShiftMap)
    // N tiles are linked by N-1 pairwise shift maps.
    require(ipsTgt.size == ipsMap.size + 1, "stack size mismatch")
    val queryArea = getQueryArea(ipsTgt(0))
    betweensToOffsets(ipsMap.map(queryArea.getBetween(_)))
  }

  def getDstNumXy(istTgt: ImageStack, istShiftMap: ImageStack, 
                  drawScale: Double): (Int, Int) = {
    val (tgtW, tgtH, _) = UtilImg.dim(istTgt)
    val offsets = getOffsets(istTgt, istShiftMap)

    // The canvas spans the farthest offset plus one tile, then is scaled.
    val dstNumX = math.round((offsets.map(_.dx).max + tgtW) * drawScale).toInt
    val dstNumY = math.round((offsets.map(_.dy).max + tgtH) * drawScale).toInt
    (dstNumX, dstNumY)
  }

  private def calcOffsets(shifts: Array[Int]) = {
    // Prepending 0 pins the first tile at the origin, and the running sum gives each later tile's
    // position; shifts [5, -8] give [0, 5, -3].
    val accs = mapAcc(Array(0) ++ shifts)
    // Subtracting the minimum makes every offset non-negative, so [0, 5, -3] becomes [3, 8, 0].
    val start = accs.min
    accs.map(_ - start)
  }

  private def betweensToOffsets(shifts: Array[ShiftXy]) = {
    val xOffsets = calcOffsets(shifts.map(_.dx))
    val yOffsets = calcOffsets(shifts.map(_.dy))
    xOffsets.zip(yOffsets).map { case (dx, dy) => ShiftXy(dx, dy) }
  }
}

object Overlap {

  /** Parse either a single overlap ratio, or four ratios
    * separated by "/" and listed in the order N/E/S/W.
    * All ratios must be in the interval [0, 1).
    */
  def parse(s: String): Overlap = {
    val flds = s.split("/")
    // Any other field count throws a MatchError.
    flds.size match {
      case 1 =>
        val ratio = flds(0).toDouble
        Overlap(ratio, ratio, ratio, ratio)
      case 4 =>
        Overlap(flds(0).toDouble, flds(1).toDouble, flds(2).toDouble, flds(3).toDouble)
    }
  }

  private def calcDelta(pixs: Int, ratio: Double): Int = 
    // A ratio of 0.2 on 100 pixels gives 100 - 20 = 80; a ratio outside (0, 1) allows no shift in
    // that direction.
    if (ratio > 0 && ratio < 1) pixs - math.round(pixs * ratio).toInt else 0

  private def mapAcc(xs: Array[Int]): Array[Int] = {
    var acc = 0
    xs.map { x => { acc += x; acc } }
  }
}
