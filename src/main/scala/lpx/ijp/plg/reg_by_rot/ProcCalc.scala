package lpx.ijp.plg.reg_by_rot

import scala.Array.canBuildFrom
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.registration.similarities.Similarity

/**
 * IJ processing class of registration where:
 *  Accumulate rotation from bottom to top.
 *  Calculation only returns vector of accumulated degree.
 *
 * @constructor arguments.
 *
 * @param sim        similarity class of registration
 * @param start-,-stop-,-stepDegree   (start <= cur <= stop)
 * @param interpolationSym  'nearestNeighbor, 'bilinear or 'bicubic
 * @param bg         initializing pixel value
 * @param resultFile file name
 */
class ProcCalc(
  sim: Similarity,
  startDegree: Double,
  stopDegree: Double,
  stepDegree: Double,
  interpolationSym: Symbol,
  bg: Double,
  resultFile: String) extends ProcStk {
  // Together these keep the candidate loop below finite and non-empty.
  require(startDegree < stopDegree, "'startDegree' must be < 'stopDegree'")
  require(stepDegree > 0,           "'stepDegree' must be > 0")

  override def titlePostfix =
    mkTitle("regByRotCalc", sim.name, startDegree, stopDegree, stepDegree,
      interpolationSym, bg)

  /**
   * Accumulates rotation and write it to file.
   * Returns applied image.
   */
  override def procStk(istSrc: ImageStack): ImageStack = {
    val angles = calcAccumulatedRotation(istSrc)
    // Export angles accumulated.
    UtilFile.lines2file(angles map {"%s".format(_)}, resultFile)
    // Apply rotation to stack.
    new ProcApply(angles, interpolationSym, bg) procStk istSrc
  }

  /**
   * Returns accumlated rotation.
   */
  private def calcAccumulatedRotation(istSrc: ImageStack) = Util.accArr[Double] {acc =>
    val ipsSrc = (UtilImg ist2ips istSrc) map { ImgF.asType(_, false) }
    val neighborDegrees =
      // Neighbour pairs are scored in parallel, but the yielded results keep pair order, so .seq
      // hands them to the sum in slice order.
      for (Array(ipRef, ipTgt) <- (ipsSrc sliding 2).toArray.par)
      yield calcFromNeighbor(ipRef, ipTgt)
    // The first slice is the reference at angle 0, and each later angle adds its neighbour angle.
    // Neighbour angles 2 and -1 give 0, 2 and 1, so n slices get n angles.
    acc += 0f
    for (nd <- neighborDegrees.seq) acc += acc.last + nd
  }

  /**
   * Calculates neighbor rotation.
   */
  private def calcFromNeighbor(ipRef: ImageProcessor, ipTgt: ImageProcessor) = {
    require(ImgF is ipRef)
    require(ImgF is ipTgt)

    val arrRef = ImgF toArr (ipRef, false)
    // The comparison is strict, so ties keep the earlier candidate. If no score beats
    // Float.MinValue, the first candidate is kept.
    val (bestDegree, _) = ((candidateDegrees.head, Float.MinValue) /: candidateDegrees){
      case (best@(_, bestScore), rotDegree) =>
        val score = calcScore(rotDegree, ipTgt, arrRef)
        if (score > bestScore) (rotDegree, score) else best
    }
    bestDegree
  }

  /**
   * Calculates the score of registration.
   */
  private def calcScore(rotDegree: Double, ipOrg: ImageProcessor, arrRef: Array[Float]) = {
    // rotate works in place, so each candidate rotates a fresh copy of the target.
    val ipRot = ipOrg.duplicate
    ipRot setInterpolationMethod interpolationMethod
    ipRot rotate rotDegree
    val arrTgt = ImgF toArr(ipRot, false)
    sim betweenVectors(arrRef, arrTgt)
  }

  /**
   * Rotation pattern.
   */
  private val candidateDegrees = {
    // Steps are summed in floating point, so stopDegree is included only if the sum does not
    // overshoot it. For example, -30 to 30 by 1 gives 61 candidates.
    val pat = Util.accArr[Double]{acc =>
      var cur = startDegree
      while (cur <= stopDegree) {
        acc += cur
        cur += stepDegree
      }
    }
    // This runs at construction, so a range such as 0 to 0.5 by 1 is rejected before any
    // processing.
    require(pat.length >= 2, "Rotation pattern should be >= 2.")
    pat
  }

  /**
   * Interpolation method.
   */
  private val interpolationMethod = Ijp getInterpolationMethod(interpolationSym)
}
