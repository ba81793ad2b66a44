/*
 * Command that loads a feature CSV, applies a feature pattern given as a file or string, and
 * prints the resulting lines.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.Util

object FeatureFileApplyFeaturePatternCmd extends Util.AppBase {
  override def main(args:Array[String]) {
     if (args.size != 2) {
       usage("<ft.csv> <fp.csv|fp str>")
     }

     FeatureFile.loadFileAndSelectByStr(args(0), args(1)).toStrings foreach println _
  }
}
