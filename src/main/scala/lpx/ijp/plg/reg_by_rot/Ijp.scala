/*
 * Reads the plugin arguments for a stack and, by mode, builds either a ProcCalc that searches
 * per-slice rotations and writes them to a user-chosen file, or a ProcApply that reads such a file
 * and rotates each slice. Both processors map the interpolation symbol through
 * getInterpolationMethod.
 */
package lpx.ijp.plg.reg_by_rot

import scala.Array.canBuildFrom
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.registration.similarities.Common

/**
 * Stack registration by rotation search.
 */
object Ijp extends LpxPlugIn {
  /**
   * 'apply reads the file that 'calc writes, so calc runs first on the stack.
   */
  private val mode = arg("regByRotMode", Seq('calc, 'apply))
  private val interpolation =
    arg("interpolation", Seq('nearestNeighbor, 'bilinear, 'bicubic))
  private val bg = arg("bg", 0)
  private val sep1            = arg("-- calc --")
  private val similarity      = arg("regByRotSimilarity", Common.syms)
  /**
   * With the defaults -30 to 30 by 1, calc tries 61 angles per slice pair.
   */
  private val startDegree     = arg("startDegree", -30.0)
  private val stopDegree      = arg("stopDegree", 30.0)
  private val stepDegree      = arg("stepDegree", 1.0)

  override def config(argStr: String) = runWithRgb(impTgt => {
    assert(impTgt.getStackSize >= 2, "Stack required")

    input(Seq(mode, interpolation, bg, sep1, similarity, startDegree,
      stopDegree, stepDegree, sep0, overwrite))

    mode.getSym match {
      case 'calc  =>
        val resultFile = UtilFile.selectByDialog("Specify result file to write...", "w")
        new ProcCalc(Common.fromSym(similarity.getSym),
          startDegree(), stopDegree(), stepDegree(), interpolation.getSym, bg(), resultFile)

      case 'apply =>
        val resultFile = UtilFile.selectByDialog("Specify result file to read...", "r")
        val degrees = UtilFile.file2lines(resultFile).map(_.toDouble)
        // The file must hold exactly one degree line per slice.
        assert(impTgt.getStackSize == degrees.length, "Invalid result file")
        new ProcApply(degrees, interpolation.getSym, bg())
    }
  })

  /**
   * Returns interpolation method of ImageProcessor.
   */
  import ij.process.ImageProcessor
  /**
   * Any other symbol throws a MatchError.
   */
  def getInterpolationMethod(sym: Symbol): Int = sym match {
    case 'nearestNeighbor => ImageProcessor.NEAREST_NEIGHBOR
    case 'bilinear        => ImageProcessor.BILINEAR
    case 'bicubic         => ImageProcessor.BICUBIC
  }
}
