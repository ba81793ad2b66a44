/*
 * Applies one ImageJ RankFilters method to each slice in place, and the constructor rejects any
 * method other than mean, min, max, variance or median.
 */
package lpx.ijp.plg.filter2d

import ij.plugin.filter.RankFilters
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcInSitu

class IjRank(rankMethod: Int, size: Double, name: String) extends ProcInSitu {
  require(rankMethod == RankFilters.MEAN || rankMethod == RankFilters.MIN
    || rankMethod == RankFilters.MAX || rankMethod == RankFilters.VARIANCE
    || rankMethod == RankFilters.MEDIAN, "invalid rankMethod")

  final def titlePostfix: String =
    mkTitle(Seq(name, size))

  final def procSliInSitu(ip: ImageProcessor): Unit =
    // A size of zero or less leaves the slice unchanged.
    if (size > 0) new RankFilters().rank(ip, size, rankMethod)
}
