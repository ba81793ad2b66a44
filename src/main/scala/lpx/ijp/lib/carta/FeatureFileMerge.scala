/*
 * Merges two or more feature files with FeatureFile.append. Paths can come from the command line,
 * with the result printed to stdout. They can also be picked in file dialogs, with the result
 * saved to a chosen file.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.Util

object FeatureFileMerge extends Util.AppBase {
  class Dialog(msg: String=>Unit) {
    def run() {
      val filenames = UtilFile.selectByDialogMultiple("specify src ft.csv ...", "r")
      
      require(filenames.size >= 2, "number of src file must be >= 2")
      msg("merge %s files...".format(filenames.size))

      val dstName = UtilFile.selectByDialog("specity dst ft.csv...", "w")

      val target = merge(filenames map { FeatureFile.loadFile(_) })
      
      target.saveFile(dstName)
      
      msg("generated " + dstName)
    }
  }

  override def main(args: Array[String]) {
    // Fewer than two arguments triggers usage, which matches the check in merge.
    if (args.size <= 1) {
      usage("<ft file ...>")
    }

    merge(args map { FeatureFile.loadFile(_) }).toStrings() foreach println _
  }

  private def merge(fts: Array[FeatureFile]) = {
    require(fts.size>=2, "must be >= 2")
    
    // Argument order is kept: for a, b and c the result is (a append b) append c.
    fts reduceLeft { _ append _ }
  }
}
