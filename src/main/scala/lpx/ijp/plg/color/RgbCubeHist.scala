package lpx.ijp.plg.color

import ij.ImageStack

import lpx.ijp.lib.ImgC
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.ProcBase
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.ProcTitler
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilColorSpace

/** 
 * Determine number of occurences for each RGB-value. The result can be thought of as a cube, 
 * whereby the dimensions of the cube are the R,G and B axes. 
 */
object RgbCubeHist extends ProcTitler 
	with Util.AppBase with ProcBase with ProcStk {
	
	import UtilColorSpace.RgbObj
	
	def titlePostfix = mkTitle("rgbCubeHist")
	/**
	 * Counts from every source slice build up in one 256x256x256 float stack, with one voxel per
	 * RGB value.
	 */
	def procStk(istSrc: ImageStack) = ImgF.mkFilledIstRet(256, 256, 256){ istDst =>
		require(ImgC.is(istSrc), "RGB image required")
		
		UtilImg.setSliceLabels(istDst, (0 until 256).map("B=%s".format(_)).toArray)
		val ipsDst = UtilImg.ist2ips(istDst)
		
		val (w, h, d) = UtilImg.dim(istSrc)
		val numXy = w * h
		
		// Every slice adds into the same cube, so slices are read one at a time, because parallel
		// read-modify-write updates could lose counts.
		UtilImg.iterIstSingleThr(istSrc){ ipSrc =>
			for(i <- 0 until numXy){
				val (r, g, b) = RgbObj.get(ipSrc, i)
				// one slice per blue value, counted at (red, green)
				ipsDst(b).setf(r, g, ipsDst(b).getf(r, g) + 1)
			}
		}
	}
	
}
