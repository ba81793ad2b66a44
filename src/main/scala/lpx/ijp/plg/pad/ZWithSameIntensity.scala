/*
 * Copies a stack with padZ duplicates of its first slice in front and padZ duplicates of its last
 * slice behind, each titled pad, while a padZ of zero or less drops -padZ slices from each end.
 */
package lpx.ijp.plg.pad

import ij.ImageStack
import ij.process.ImageProcessor

import lpx.ijp.lib.UtilImg

object ZWithSameIntensity {
	def apply(ist:ImageStack, padZ:Int) = UtilImg.genIst{
		(acc:scala.collection.mutable.ArrayBuffer[(ImageProcessor, String)]) => {
		if (padZ > 0) {
			val ips = UtilImg.ist2ips(ist)
			for (z <- 0 until padZ) acc += ((ips(0).duplicate, "pad"))
			val titles = UtilImg.ist2titles(ist)
			UtilImg.iterIstZSingleThr(ist, (ip:ImageProcessor, z:Int) => { acc += ((ip.duplicate, titles(z))) })
			for (z <- 0 until padZ) acc += ((ips.last.duplicate, "pad"))
		} else {
			// a non-positive padZ removes -padZ slices from each end
			val ips = UtilImg.ist2ips(ist)
			// With 5 slices, a padZ of -2 keeps only slice 2, while -3 fails here.
			require(ips.size + 2 * padZ > 0, "padZ too small in shrink mode")
			val titles = UtilImg.ist2titles(ist)
			for (z <- -padZ until ips.size + padZ) acc += ((ips(z).duplicate, titles(z)))
		}
	}}
}
