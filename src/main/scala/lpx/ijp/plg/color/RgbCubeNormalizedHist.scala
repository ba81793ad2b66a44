package lpx.ijp.plg.color

import ij.ImageStack

import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.ProcBase
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.ProcTitler
import lpx.ijp.lib.Util

/** 
 * Determine number of occurences divided by image size for each RGB-value. 
 * Since obviously not every RGB-value is present in the image, many of the voxels 
 * will have a value of zero.
 */
object RgbCubeNormalizedHist extends ProcTitler 
	with Util.AppBase with ProcBase with ProcStk {
	
	def titlePostfix = mkTitle("rgbCubeNormalizedHist")
	def procStk(istSrc: ImageStack) = {
		val istDst = RgbCubeHist(istSrc)
		val (w, h, d) = UtilImg.dim(istSrc)
		// Divides by the pixel count over all slices, so the cube sums to 1. For example, 100x100
		// with 2 slices adds 1/20000 per pixel.
		val factor = 1d / (w * h * d)
		UtilImg.iterIst(istDst){
			_.multiply(factor)
		}
		istDst
	}
	
}
