/*
 * Joins two or more feature files with FeatureFile.join. Paths can come from the command line,
 * with the result printed to stdout. They can also be picked in file dialogs, with the result
 * saved to a chosen file.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.Util

object FeatureFileJoin extends Util.AppBase {
  class Dialog(msg:(String=>Unit)) {
    def run() {
      val filenames = UtilFile.selectByDialogMultiple("specify src ft.csv ...", "r")
      
      require(filenames.size >= 2, "number of src file must be >= 2")
      msg("merge %s files...".format(filenames.size))

      val dstName = UtilFile.selectByDialog("specity dst ft.csv...", "w")
      join(filenames map { FeatureFile.loadFile(_) }).saveFile(dstName)
      msg("generated " + dstName)
    }
  }
  
  override def main(args: Array[String]) {
    if (args.size < 2) {
      usage("<ft file...>")
    }

    join(args map { FeatureFile.loadFile(_) }).toStrings() foreach { println _ } 
  }
  
  private def join(fts: Array[FeatureFile]) = {
    require(fts.size>=2, "must be >= 2")
    
    // The files are combined pairwise from the left: for a, b and c the result is (a join b) join
    // c.
    fts reduceLeft { _ join _ }
  }
}
