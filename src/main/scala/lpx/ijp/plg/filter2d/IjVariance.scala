/*
 * Runs the ImageJ RankFilters variance on each slice in place, titled "ijvar".
 */
package lpx.ijp.plg.filter2d

import ij.plugin.filter.RankFilters

final class IjVariance(size: Double) extends IjRank(RankFilters.VARIANCE, size, "ijvar")
