/*
 * Merges two probability maps pixel by pixel as independent events: and is the product a*b, and or
 * is a+b−ab.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.ImgF

import ij.process.ImageProcessor

object PreprocessProbIndependent extends PreprocessProbModelTrait {
	import ImgF.{mkRet => mkRetF}
	override def probAndIpIp(ipA:ImageProcessor, ipB:ImageProcessor): ImageProcessor = {
		mkRetF(ipA){ ipRet =>
			for (i <- 0 until ipA.getPixelCount)
				ipRet setf (i, ipA.getf(i) * ipB.getf(i))
		}
	}
	
	override def probOrIpIp(ipA:ImageProcessor, ipB:ImageProcessor): ImageProcessor = {
		mkRetF(ipA){ ipRet =>
			for (i <- 0 until ipA.getPixelCount)
				// For example, 0.2 and 0.7 give 0.14 for and and 0.76 for or; inputs within 0..1
				// give results within 0..1.
				ipRet setf (i, ipA.getf(i) + ipB.getf(i) - ipA.getf(i) * ipB.getf(i))
		}
	}
}
