/*
 * Loads a feature file filtered by a feature pattern, converts it to ARFF and displays it. Class
 * labels come from the annotation field when useAnn is true; otherwise a single class is used.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.Util

object FeatureFileToArffCmd extends Util.AppBase {
  override def main(args: Array[String]) {
    if (args.size != 3) {
      usage("<ft file> <fp str|-> <useAnn:t|f>")
    }

    val ftFile = args(0)
    val fpStr = args(1)
    val useAnn = Util.chrToBool(args(2))
    val useFt = FeatureFile.loadFileAndSelectByStr(ftFile, fpStr)

    if (useAnn) {
      useFt.toArffUsingAnnField().disp()
    } else {
      useFt.toArffSingleClass(false).disp()
    }
  }
}
