package lpx.ijp.lib

import ij.process.ImageProcessor
import scala.collection.mutable.ArrayBuffer

import lpx.ijp.lib.ChainCodeCommon._
import lpx.ijp.lib.ChainCodePrivate._
import lpx.ijp.lib.Util.accArr
import lpx.ijp.lib.UtilImg._

// ToDo: more speed up
/**
 * Extract chain codes (ChainCode) of boundaries on the adjacencies, within 4 or 8 connections respectively.
 */
trait ChainCodeExtractor {
  /** Size of vector step by chain code */
  def step: Int

  /** Get next chain code vector by counter clock wise */
  private def getNextVecCcw(v: Int): Dir = ((v + step) % 8).asInstanceOf[Dir]

  /** Get reverse vec */
  private def getReverseVec(v: Int): Dir = ((v + 4) % 8).asInstanceOf[Dir]

  /**
   * The result is indexed [y][x]. Only pixels exactly equal to tgtVal are true.
   */
  private def ip2bools(ip: ImageProcessor, tgtVal: Int): Array[Array[Boolean]] = {
    val (numX, numY) = dim(ip)
    val bools = Array.ofDim[Boolean](numY, numX)
    for (y <- 0 until numY) {
      val boolsY = bools(y)
      for (x <- 0 until numX) {
        if (ip.get(x, y) == tgtVal)
          boolsY(x) = true
      }
    }
    bools
  }

  /** Get chain codes from ImageProcessor */
  def get(ip: ImageProcessor, tgtVal: Int): Array[ChainCode] = {
    get(ip2bools(ip, tgtVal))
  }

  /**
   * Get chain codes from ImageProcessor
   * @param x0 minimum value of target process area
   * @param y0 minimum value of target process area
   * @param x1 maximum value of target process area + 1
   * @param y1 maximum value of target process area + 1
   */
  def get(ip: ImageProcessor, tgtVal: Int, x0: Int, y0: Int, x1: Int, y1: Int): Array[ChainCode] = {
    get(ip2bools(ip, tgtVal), x0, y0, x1, y1)
  }

  /** Get chain codes from bools */
  def get(bools: Array[Array[Boolean]]): Array[ChainCode] = {
    // The width comes from row 0, so an empty outer array throws.
    get(bools, 0, 0, bools(0).size, bools.size)
  }

  /**
   * Get chain codes from bools
   * @param xStart minimum value of target process area
   * @param yStart minimum value of target process area
   * @param xStop maximum value of target process area + 1
   * @param yStop maximum value of target process area + 1
   */
  def get(bools: Array[Array[Boolean]], xStart: Int, yStart: Int, xStop: Int, yStop: Int): Array[ChainCode] = {
    accArr { (ccs: ArrayBuffer[ChainCode]) =>
      val (numX, numY) = dim2(bools)
      val reached = Array.ofDim[Boolean](numY, numX)
      // Only start points are limited to the window, with xStop and yStop exclusive. Tracing can
      // leave it and is bounded by the whole array.
      for (y0 <- yStart until yStop; x0 <- xStart until xStop) {
        // A trace starts only at the left end of a run: an untraced target pixel whose west
        // neighbour is background or the image edge. The x0 == 0 test also keeps x0 - 1 inside the
        // array.
        if (bools(y0)(x0) && !reached(y0)(x0) && (x0 == 0 || !bools(y0)(x0 - 1))) {
          // Standing on (x0, y0) now
          // Go forward and back to the start point to detect this chain code
          val codes = new ArrayBuffer[Dir]()
          reached(y0)(x0) = true
          // West is known to be empty here, so the first probe is the direction after W: NW for
          // step 1, N for step 2.
          var v = W  // backward to west is a property of the raster-scanned images
          var x = x0
          var y = y0
          var trial = 0
          var isRegistered = false
          while(trial < 8) {
            // Rotate until black pixel will be found
            v = getNextVecCcw(v)
            val nx = x + ChainCodePrivate.vec2dx(v)
            val ny = y + ChainCodePrivate.vec2dy(v)
            // Step 2 probes only even (axis) directions, which gives 4-connected tracing. Step 1
            // probes all 8. Reaching trial 8 means one full turn with no target neighbour.
            trial += step
            if (nx >= 0 && nx < numX && ny >= 0 && ny < numY && bools(ny)(nx)) {
              // Advance
              x = nx
              y = ny
              // Marking every visited boundary pixel keeps later scan positions from starting a
              // second trace of the same contour.
              reached(y)(x) = true
              codes += v
              // The next search resumes from the direction of the pixel just left. Example:
              // arriving by E (2) sets v to W (6), so with step 1 the next probe is NW (7).
              v = getReverseVec(v)
              trial = 0
              // Check if reached the start position
              if (nx == x0 && ny == y0) {
                ccs += new ChainCode(x0, y0, codes.toArray)
                isRegistered = true
                trial = 8  // break
              }
            }
          } // end of while, trial
          // A start pixel with no target neighbour in the probed directions still yields a code,
          // with no directions.
          if (!isRegistered) ccs += new ChainCode(x0, y0, Array.empty[Dir])
        }
      }
    }.reverse  // Make scan order from second
  }

  /**
   * Register only thin and not branched lines.
   *
   * Adoption of un-thin lines will cause the incomplete chain code error.
   * The branched lines also cause the error.  Call thinner in advance!
   */
  def getThinLinesNotBranched(ip: ImageProcessor, tgtVal: Int): Array[ChainCode] = {
    getThinLinesNotBranched(ip2bools(ip, tgtVal))
  }

  // Register only thin and not branched lines (see above)
  def getThinLinesNotBranched(bools: Array[Array[Boolean]]): Array[ChainCode] = {
    accArr { (ccs: ArrayBuffer[ChainCode]) =>
      val (numX, numY) = dim2(bools)
      val reached = Array.ofDim[Boolean](numY, numX)
      // reached marks pixels already put into a code. reachedCur marks pixels passed while a
      // mid-point search looks for a line end.
      val reachedCur = Array.ofDim[Boolean](numY, numX)

      // Register from terminal points.
      // --------------------------------------------------------------------
      def registerFromTerm(termX: Int, termY: Int) {
        val codes = accArr { (buf: ArrayBuffer[Dir]) =>
          // A lone pixel is marked and gives a code with no directions.
          reached(termY)(termX) = true
          var v = W
          var x = termX
          var y = termY
          var trial = 0
          while (trial < 8) {
            v = getNextVecCcw(v)
            val nx = x + vec2dx(v)
            val ny = y + vec2dy(v)
            trial += step
            // Reached pixels are never re-entered, so the walk cannot turn back. It ends at a
            // pixel with no unreached target neighbour, the far end of the line.
            if (nx >= 0 && nx < numX && ny >= 0 && ny < numY &&
              !reached(ny)(nx) && bools(ny)(nx)) {
              // Advance
              x = nx
              y = ny
              reached(y)(x) = true
              buf += v
              v = getReverseVec(v)
              trial = 0
            }
          }
        }
        ccs += new ChainCode(termX, termY, codes)
      }

      // Register from mid points.
      // --------------------------------------------------------------------
      def registerFromMid(midX: Int, midY: Int) {
        // This walk records no directions. It only looks for an end, so the trace can then run
        // from one end and cover the whole line.
        reachedCur(midY)(midX) = true
        var v = W
        var x, y = 0
        x = midX
        y = midY
        var trial = 0
        while (trial < 8) {
          v = getNextVecCcw(v)
          val nx = x + vec2dx(v)
          val ny = y + vec2dy(v)
          trial += step
          // A probe landing on the starting pixel ends the walk, and the trace then starts from
          // that pixel.
          if (nx == midX && ny == midY) {
            x = midX
            y = midY
            trial = 8
          }
          if (nx >= 0 && nx < numX && ny >= 0 && ny < numY &&
            !reached(ny)(nx) && !reachedCur(ny)(nx) && bools(ny)(nx)) {
            // Advance
            x = nx
            y = ny
            reachedCur(y)(x) = true
            v = getReverseVec(v)
            trial = 0
          }
        }
        registerFromTerm(x, y)
      }

      // --------------------------------------------------------------------
      // Register all chain codes
      // --------------------------------------------------------------------
      // on the upper border
      for (x0 <- 0 until numX) {
        if (bools(0)(x0) && !reached(0)(x0)) {
          registerFromTerm(x0, 0)
        }
      }
      // on the bottom border
      for (x0 <- 0 until numX) {
        if (bools(numY - 1)(x0) && !reached(numY - 1)(x0)) {
          registerFromTerm(x0, numY - 1)
        }
      }
      // on the left border
      for (y0 <- 0 until numY) {
        if (bools(y0)(0) && !reached(y0)(0)) {
          registerFromTerm(0, y0)
        }
      }
      // on the right border
      for (y0 <- 0 until numY) {
        if (bools(y0)(numX - 1) && !reached(y0)(numX - 1)) {
          registerFromTerm(numX - 1, y0)
        }
      }
      // everywhere else
      for (y0 <- 0 until numY; x0 <- 0 until numX) {
        if (bools(y0)(x0) && !reached(y0)(x0)) {
          registerFromMid(x0, y0)
        }
      }
    }
  }
}
