/*
 * Keeps only the saved circles whose center lies on a nonzero pixel of the matching mask slice,
 * then saves and draws the reduced list.
 */
package lpx.ijp.plg.fit_circle

import scala.Array.canBuildFrom

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg

class Mask(
		drawTgt: Symbol, drawVal: Symbol, drawNormalize: Symbol,
		srcFile: String,
		dstFile: String) extends ProcStk {
	def titlePostfix = mkTitle("fcm", drawTgt, drawVal, drawNormalize)

	def procStk(istMask: ImageStack) = {
		val (numX, numY, numZ, infos) = DataFile.loadFrom(srcFile)
		val centerInfosStkDst =
			// Mask slices past numZ are skipped, and a mask with fewer slices yields fewer output
			// slices.
			for((ipMask, z) <- UtilImg.ist2ips(istMask).zipWithIndex; if z < numZ)
			yield mask(ipMask, infos(z))
		DataFile.saveTo(numX, numY, numZ, centerInfosStkDst, dstFile)
		DataFile.mkIst(numX, numY, numZ, centerInfosStkDst, drawTgt, drawVal, drawNormalize)
	}

	private def mask(ipMask: ImageProcessor, centerInfos: Array[CenterInfo]) = 
		for{
			ci <- centerInfos
			if ipMask.get(ci.centerX, ci.centerY) != 0
		} yield ci
}
