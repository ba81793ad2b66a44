package lpx.ijp.plg.roi_util

import lpx.ijp.lib.UtilRoiMgr
import lpx.ijp.lib.rng.RngBase

object Common{
	def selectByRnd(num:Int, rnd:RngBase):Unit={
		// take(num) bounds how many are selected.
		val numRois= UtilRoiMgr.getAll.size
		for(idx <- rnd.randomOrder(numRois)take(num))
			UtilRoiMgr.selectByIdx(idx)
	}

}

// vim: set ts=4 sw=4 noet:
