/*
 * Like the group-based ARFF command, but builds a new group manager from only the groups named
 * after the third argument, in the order given.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.Util

object FeatureFileToArffUsingGrpMgrSpecifiedGrpsCmd extends Util.AppBase {
  override def main(args:Array[String]) {
    // Requiring more than three arguments means at least one group title must be supplied.
    if (args.size <= 3) {
      usage("<ft file> <fp str|-> <grp file> [grp1 grp2 ...]")
    }
    
    val ftFile = args(0)
    val fpStr = args(1)
    val grpFile = args(2)
    
    val useFt = FeatureFile.loadFileAndSelectByStr(ftFile, fpStr)
    val grpOrg = GroupMgr.loadFile(grpFile)

    useFt.toArffUsingGrpMgr(
      new GroupMgr(args.drop(3) map (title => grpOrg.getByTitle(title)))).disp()
  }
}
