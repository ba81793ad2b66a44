/*
 * Retitles a list of images using a format string that holds %d for a running index, starting at
 * start, and/or %s for the old title.
 */
package lpx.ijp.plg.ij_tool

import ij.ImagePlus

object Renamer {
  def proc(imps: Array[ImagePlus], start: Int, delta: Int, fmt: String): Unit = { //TODO delta
    // For "%s_%d", find gives iNum 4 and iStr 1. Since iStr comes first, the title becomes
    // fmt.format(orgTitle, i).
    val (iNum, iStr) = (find(fmt, '%', 'd'), find(fmt, '%', 's'))
    require(iNum != -1 || iStr != -1, "% or % required")
    for (j <- imps.indices) {
      val imp = imps(j)
      val i = start + j
      val orgTitle = imp.getTitle
      imp.setTitle((iNum, iStr) match {
      case (-1, _) => fmt.format(orgTitle)
      case (_, -1) => fmt.format(i)
      case (iNum, iStr) if iNum < iStr => fmt.format(i, orgTitle)
      case (iNum, iStr) if iNum > iStr => fmt.format(orgTitle, i)
      })
    }
  }
  /**
   * Returns the index of the first c2 that follows the first c1, or -1 if there is none. The
   * characters in between are skipped, so "%03d" matches at the 'd'.
   */
  private def find(str: String, c1: Char, c2: Char): Int = {
    def recSearchC1(s: List[Char], idx: Int): Int = s match
    { case Nil => -1
      case head :: tail => head match
      { case `c1` => recSearchC2(tail, idx + 1)
        case _ => recSearchC1(tail, idx + 1)
      }
    }
    def recSearchC2(s: List[Char], idx: Int): Int = s match
    { case Nil => -1
      case head :: tail => head match
      { case `c2` => idx
        case _ => recSearchC2(tail, idx + 1)
      }
    }
    recSearchC1(str.toList, 0)
  }
}
