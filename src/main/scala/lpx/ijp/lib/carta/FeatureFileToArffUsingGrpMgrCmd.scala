/*
 * Loads a feature file filtered by a feature pattern, converts it to ARFF with classes taken from
 * a group file, and displays the result.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.Util

object FeatureFileToArffUsingGrpMgrCmd extends Util.AppBase {
  override def main(args: Array[String]) {
    if (args.size != 3) {
      usage("<ft file> <fp str|-> <grp>")
    }

    val ftFile = args(0)
    val fpStr = args(1)
    val grpStr = args(2)

    FeatureFile.loadFileAndSelectByStr(ftFile, fpStr).
      toArffUsingGrpMgr(GroupMgr.loadFile(grpStr)).disp
  }
}
