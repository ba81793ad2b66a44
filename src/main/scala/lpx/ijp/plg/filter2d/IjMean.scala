/*
 * Runs the ImageJ RankFilters mean on each slice in place, titled "ijmean".
 */
package lpx.ijp.plg.filter2d

import ij.plugin.filter.RankFilters

final class IjMean(size: Double) extends IjRank(RankFilters.MEAN, size, "ijmean")
