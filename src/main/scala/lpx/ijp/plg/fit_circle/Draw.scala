/*
 * Re-renders a saved circle file as an image stack, ignoring the input stack and sizing slices
 * from the file header.
 */
package lpx.ijp.plg.fit_circle

import scala.Array.canBuildFrom

import ij.ImageStack
import lpx.ijp.lib.ProcStk

class Draw(
		drawTgt: Symbol, drawVal: Symbol, drawNormalize: Symbol,
		srcFile: String) extends ProcStk {
	def titlePostfix = mkTitle("fcd", drawTgt, drawVal, drawNormalize)

	def procStk(istMask: ImageStack) = {
		val (numX, numY, numZ, infos) = DataFile.loadFrom(srcFile)
		DataFile.mkIst(numX, numY, numZ, infos, drawTgt, drawVal, drawNormalize)
	}
}
