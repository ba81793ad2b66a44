package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util._

/**
 * Utility to run DiscrMeanShift from arguments passed to main
 */
object DiscrMeanShiftUtil {
  val arg = "<radius>"
  private val parser = ParserMaker(arg)
  /**
   * @param s parameter to main
   * @return A configured DiscrMeanShift
   */
  // TODO better doc
  def parseArg(s: String) = {
    val radius = parser(s).asFloat("radius")
    // Returns a builder, so one parsed radius can be applied to any vector set.
    vectors: Array[Array[Real]] => new DiscrMeanShift(vectors, radius)
  }
}
