/*
 * Prints a C #define for each FeatureSet.AllFeatureSet entry, in that order, with the name
 * followed by the id in parentheses.
 */
package lpx.ijp.lib.carta.jni

import lpx.ijp.lib.Util.AppBase

/* Shared constant between C header and scala
 */
object FeatureSetForCHeader extends AppBase {
  def main(args: Array[String]): Unit = {
    val longestFtsetNameWidth = FeatureSet.AllFeatureSet.map(_.name.length).max

    FeatureSet.AllFeatureSet.foreach(ftSet => {
      print("#define %s".format(ftSet.name))
      // The longest name gets one space and a name two characters shorter gets three, so the ids
      // line up.
      print(" " * (longestFtsetNameWidth - ftSet.name.length + 1))
      println("(%s)".format(ftSet.id))
    })
  }
}
