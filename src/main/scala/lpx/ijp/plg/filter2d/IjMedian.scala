/*
 * Runs the ImageJ RankFilters median on each slice in place, titled "ijmed".
 */
package lpx.ijp.plg.filter2d

import ij.plugin.filter.RankFilters

final class IjMedian(size: Double) extends IjRank(RankFilters.MEDIAN, size, "ijmed")
