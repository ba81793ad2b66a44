/*
 * Loads one ARFF file, applies removeSpecifiedAnnSamplesAsSupervised with the given annToRemove
 * value, and displays the result.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.supl.Arff.Implicits._

object ArffRemoveSpecifiedAnnSamplesAsSupervisedCmd extends AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size != 2) usage("<arff src> <annToRemove>")
    Arff loadFile args(0) removeSpecifiedAnnSamplesAsSupervised (args(1)) disp
  }
}
