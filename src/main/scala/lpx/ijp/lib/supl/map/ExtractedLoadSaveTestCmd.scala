/*
 * Loads regions from the files at the first basename and saves them under the second, as a
 * load-save round trip.
 */
package lpx.ijp.lib.supl.map

import lpx.ijp.lib.Util

object ExtractedLoadSaveTestCmd extends Util.AppBase {
  def main(args: Array[String]) {
    if (args.length != 2) {
      usage("<srcBase> <dstBase>")
    }
    val extracteds = Extracted.loadArffArfiFiles(args(0))
    Extracted.saveArffArfiFiles(extracteds, args(1))
  }
}
