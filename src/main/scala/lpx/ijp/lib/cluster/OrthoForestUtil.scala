/*
 * Parses the four-field forest setting into parameters. "sq" maps to -1 so the builder uses a
 * square root, and a non-numeric leaf size such as "-" falls back to 1.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util.toDoubleWithDefault
import lpx.ijp.lib.Util.chrToBool

object OrthoForestUtil {
  val arg = "<nTrees:NUM> <nFeatures:sq|NUM|RATIO> <maxPopInLeaf:-|sq|NUM|RATIO> <bootstrap:t|f>"

  def parseArg(s: String) = {
    val flds = s.split("[ \t]+")
    assert(flds.length == 4, "invalid argument number")
    val nTrees = flds(0).toInt
    val nFeatures = if (flds(1) == "sq") -1.0 else toDoubleWithDefault(flds(1), -1.0)
    val maxPopInLeaf = if (flds(2) == "sq") -1.0 else toDoubleWithDefault(flds(2), 1.0)
    val bootstrap = chrToBool(flds(3))
    new OrthoForestParams(nTrees, nFeatures, maxPopInLeaf, bootstrap)
  }
}
