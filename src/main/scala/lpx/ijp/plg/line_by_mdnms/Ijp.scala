/*
 * An argument of dim=2 or dim=3 preselects option 2by4 or 3by13, the dialog then edits dim, length
 * and debug, and the chosen symbol builds a 2D or 3D processor whose direction count is the number
 * after "by".
 */
package lpx.ijp.plg.line_by_mdnms

import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  private val dim = arg("dim", Seq(Symbol("2by4"), Symbol("2by2"), Symbol("3by13"), Symbol("3by9"), Symbol("3by3")))
  private val length = arg("length", 7)
  private val debug = arg("debug", false)

  override def config(argStr: String) =
    runWithGray { imp =>
      if (argStr == "dim=2") dim.setIdx(0)
      else if (argStr == "dim=3") dim.setIdx(2)
      input(dim, length, debug, overwrite)
      dim.getSym match {
        case Symbol("2by4") => new Mdnms2d(length(), 4, debug())
        case Symbol("2by2") => new Mdnms2d(length(), 2, debug())
        case Symbol("3by13") => new Mdnms3d(length(), 13)
        case Symbol("3by9") => new Mdnms3d(length(), 9)
        case Symbol("3by3") => new Mdnms3d(length(), 3)
      }
    }
}
