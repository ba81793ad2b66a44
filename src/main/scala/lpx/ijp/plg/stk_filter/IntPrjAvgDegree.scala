/*
 * Reduces an image stack to one slice through ImgPrj avgDegree, and names the result with an
 * avgDegree title postfix.
 */
package lpx.ijp.plg.stk_filter

import lpx.ijp.lib.ProcStkToSli
import lpx.ijp.lib.ImgPrj

import ij.ImageStack
import ij.process.ImageProcessor

//
// On stack image average degree
// 
object IntPrjAvgDegree extends ProcStkToSli {
	def titlePostfix: String = mkTitle("avgDegree")
	override def procStkToSli( ist:ImageStack ):ImageProcessor = ImgPrj avgDegree ist
}
