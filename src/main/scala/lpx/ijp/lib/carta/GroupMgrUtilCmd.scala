/*
 * A command-line tool that loads a group file named by the second argument and either prints every
 * id, one per line, or writes a shuffled copy.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.Util

object GroupMgrUtilCmd extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size <= 1) {
      usage("<args>\n\tdumpIds <arff>\n\tshuffle <arff>\n\t")
    }

    val grpMgr = GroupMgr.loadFile(args(1))
    // A command other than dumpIds or shuffle has no matching case and throws MatchError.
    args(0) match {
      case "dumpIds" =>
        println(grpMgr.getIds.mkString("\n"))

      case "shuffle" =>
        grpMgr.shuffle().saveFile("-")
    }
  }
}
