/*
 * Concatenates CSV files to stdout, keeping only the first file's header line.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.UtilFile

object CmdCsvJoin extends lpx.ijp.lib.Util.AppBase {
  def main(args: Array[String]) {
    // Fewer than two file arguments triggers usage.
    if (args.size <= 1) usage("<files...>")

    UtilFile.file2lines(args(0)).foreach(l => println(l))
    args.drop(1).foreach(f => UtilFile.file2lines(f).drop(1).foreach(l => println(l)))
  }
}
