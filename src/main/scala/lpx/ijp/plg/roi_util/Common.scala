package lpx.ijp.plg.roi_util

import lpx.ijp.lib.UtilRoiMgr
import lpx.ijp.lib.rng.RngBase

object Common{
	def selectByRnd(num:Int, rnd:RngBase):Unit={
		// This holds the ROI count, not indices; take(num) bounds how many are selected.
		val mainIndices= UtilRoiMgr.getAll.size
		for(idx <- rnd.randomOrder(mainIndices)take(num))
			UtilRoiMgr.selectByIdx(idx)
	}

}

// vim: set ts=4 sw=4 noet:
