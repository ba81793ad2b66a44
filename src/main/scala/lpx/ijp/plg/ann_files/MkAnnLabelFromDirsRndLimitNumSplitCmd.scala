/*
 * Splits image files from several directories into two annotation lists, tagging every file in the
 * i-th directory with AnnLabel(i). Each directory's file list is shuffled in place. The first
 * numSel files go to dstSel, and the files after them go to dstRest, capped at numRest files
 * unless numRest is zero or negative.
 */
package lpx.ijp.plg.ann_files

import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.rng.RngBase

object MkAnnLabelFromDirsRndLimitNumSplitCmd extends lpx.ijp.lib.Util.AppBase {

  override def main(args: Array[String]): Unit = {
    if (args.size < 6) usage("<numSel> <numRest> <rndSeed|-> <dstSel> <dstRest> <dir1> <dir2> ...")
    process(
      numSel = args(0).toInt,
      numRest = args(1).toInt,
      rnd = RngBase(args(2)),
      dstSel = args(3),
      dstRest = args(4),
      args.drop(5)
    )
  }

  private def process(numSel: Int, numRest: Int, rnd: RngBase, dstSel: String, dstRest: String, dirs: Array[String]): Unit = {
    UtilFile.withWriter(dstSel, append = false) { pwDstSel =>
      UtilFile.withWriter(dstRest, append = false) { pwDstRest =>
        for { (dir, i) <- dirs.zipWithIndex } {
          val label = new AnnLabel(i)
          val files = UtilFile.dir2files(dir)
          // This check runs per directory, so a short directory stops the run after earlier
          // directories have already been written.
          require(files.size >= numSel, "files.size must be >= numSel")
          rnd.shuffleInSitu(files)
          for { (filename, j) <- files.zipWithIndex } {
            require(UtilFile.isNormalFile(filename), "not normal file: " + filename)
            val saveStr = new ImgFile(filename, Array[Ann](label)).getSaveStr()
            // Example: with numSel 2 and numRest 3, shuffled positions 0–1 go to dstSel, positions
            // 2–4 go to dstRest, and later positions are dropped.
            if (j < numSel) {
              pwDstSel.println(saveStr)
            } else {
              // numRest <= 0 means no limit on the rest
              if (numRest <= 0 || j < numSel + numRest) {
                pwDstRest.println(saveStr)
              }
            }
          }
        }
      }
    }
  }
}
