/*
 * Reduces an image stack to one slice through ImgPrj lenAvgDegree, and names the result with a
 * lenAvgDegree title postfix.
 */
package lpx.ijp.plg.stk_filter

import lpx.ijp.lib.ProcStkToSli
import lpx.ijp.lib.ImgPrj

import ij.ImageStack
import ij.process.ImageProcessor

////
//// On stack image length of average degree
//// 
object IntPrjLenAvgDegree extends ProcStkToSli {
	def titlePostfix: String = mkTitle("lenAvgDegree")
	override def procStkToSli( ist:ImageStack ):ImageProcessor = ImgPrj lenAvgDegree ist
}
