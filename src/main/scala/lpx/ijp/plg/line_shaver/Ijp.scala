/*
 * Plug-in entry point that reads the mode and the shave length on a gray image, then returns the
 * matching processor: measure, branch, or shave with that length.
 */
package lpx.ijp.plg.line_shaver

import lpx.ijp.lib.LpxPlugIn

/**
 * 线段修枝
 *
 */
object Ijp extends LpxPlugIn {

  private val mode = arg("lineShaveMode",
    Seq('measure, 'branch, 'shave))

  private val sep1 = arg("-- shave --")
  private val length = arg("length", 10)

  override def config(argStr: String) = runWithGray { imp =>
    input(mode, sep1, length, overwrite)
    mode.getSym match {
      case 'measure => LineShaverMeasure
      case 'branch => LineShaverBranch
      case 'shave => new LineShaverShave(length())
    }
  }

}
