/*
 * Merges two probability maps pixel by pixel: and takes the smaller value and or the larger, so
 * 0.2 and 0.7 give 0.2 and 0.7.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.ImgF

import ij.process.ImageProcessor

object PreprocessProbInclusive extends PreprocessProbModelTrait {
	import ImgF.{mkRet => mkRetF}
	override def probAndIpIp(ipA:ImageProcessor, ipB:ImageProcessor): ImageProcessor = {
		mkRetF(ipA){ ipRet =>
			// Output size follows ipA, and ipB is read at the same indices.
			for (i <- 0 until ipA.getPixelCount)
				ipRet setf (i, ipA getf i min ipB.getf(i))
		}
	}
	
	override def probOrIpIp(ipA:ImageProcessor, ipB:ImageProcessor): ImageProcessor = {
		mkRetF(ipA){ ipRet =>
			for (i <- 0 until ipA.getPixelCount)
				ipRet setf (i, ipA getf i max ipB.getf(i))
		}
	}
}
