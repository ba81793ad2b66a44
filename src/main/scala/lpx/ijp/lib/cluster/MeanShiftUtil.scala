/*
 * Parses a radius and an optional fuse length, default -1 which disables fusing, into a MeanShift
 * factory over vectors.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util

object MeanShiftUtil {

  val arg = "<radius> <fuseLen:->"
  private val parser = Util.ParserMaker(arg)

  def parseArg(s: String): Array[Array[Float]] => MeanShift = {
    val parsed = parser(s)

    val radius = parsed asDouble "radius"
    val fuseLen = parsed.asDouble("fuseLen", -1)

    vectors => new MeanShift(vectors, radius, fuseLen)
  }

}
