/*
 * Runs the ImageJ RankFilters minimum on each slice in place, titled "ijmin".
 */
package lpx.ijp.plg.filter2d

import ij.plugin.filter.RankFilters

final class IjMin(size: Double) extends IjRank(RankFilters.MIN, size, "ijmin")
