/*
 * Command that loads a feature file as a template, rebuilds it from an ARFF file through
 * resetFromArff, and prints the result line by line.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.Util

object FeatureFileFromArffWithTemplateCmd extends Util.AppBase {
  override def main(args: Array[String]) {
    if (args.size != 2) {
      usage("<src arff> <template-ft.csv>")
    }

    fromFile(args(0), args(1)).toStrings() foreach { println _ }
  }

  private def fromFile(arffFile: String, ftTemplateFile: String) = {
    FeatureFile.loadFile(ftTemplateFile).resetFromArff(Arff.loadFile(arffFile))
  }
}
