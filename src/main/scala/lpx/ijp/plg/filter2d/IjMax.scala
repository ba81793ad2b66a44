/*
 * Runs the ImageJ RankFilters maximum on each slice in place, titled "ijmax".
 */
package lpx.ijp.plg.filter2d

import ij.plugin.filter.RankFilters

final class IjMax(size: Double) extends IjRank(RankFilters.MAX, size, "ijmax")
