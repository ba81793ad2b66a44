/*
 * Builds a self-organizing-map stack processor from user input. It asks for the mode, the map size
 * somX by somY and two iteration counts, then returns one of the two processors. In the CSV mode
 * it first reads a feature file chosen in a dialog, keeping one vector per slice, and checks that
 * the file matches the stack.
 */
package lpx.ijp.plg.som

import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilFile.{file2lines, selectByDialog}

object Ijp extends LpxPlugIn {

  private val mode = arg("somMode", Seq(
    'sampleZ_featureCsv_patchImg_, 'sampleXy_featureZ
  ))
  private val somX  = arg("somX", 10)
  private val somY  = arg("somY", 10)
  private val iter1 = arg("iter1", 5 )
  private val iter2 = arg("iter2", 10)

  override def config(argStr: String) = runWithRgb {
    imp =>
      input(mode, somX, somY, iter1, iter2)
      mode.getSym match {
        case 'sampleZ_featureCsv_patchImg_ => {
          // one feature vector per slice; blank lines and '#' comments are skipped
          val lines = file2lines(selectByDialog(
            "specify feature CSV", "r"
          )).map(_.trim).filter(l => (l.nonEmpty && l(0) != '#'))
          // Each kept line must match one slice; a value that is not numeric makes toFloat throw.
          assert(imp.getStackSize == lines.length, "mismatch between line number & stack size")
          // If the first line has a comma, every line is split on commas; otherwise it is split on
          // runs of spaces or tabs, so "1 2\t3" gives three values.
          val sepChr = if (lines(0) contains ",") "," else "[ \t]+"
          val vects  = lines.map(_.split(sepChr).map(_.toFloat))
          // Every vector must have the same length.
          assert(1 == vects.map(_.length).distinct.length, "dimension mismatch in feature CSV file")
          new SampleZFeatureCsvPatchImg(
            somX(), somY(), iter1(), iter2(), vects
          )
        }
        case 'sampleXy_featureZ => new SampleXyFeatureZ(
          somX(), somY(), iter1(), iter2()
        )
      }
  }

}
