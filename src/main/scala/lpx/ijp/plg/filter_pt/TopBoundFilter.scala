/*
 * Writes each slice pixel into the ImgF.mkRet destination, passing values above top through
 * boundTop and copying the rest unchanged.
 */
package lpx.ijp.plg.filter_pt

import lpx.ijp.lib._
import ij.process.ImageProcessor

abstract class TopBoundFilter(top:Float) extends ProcConv {
	def methodName:String
	def boundTop(v:Float, top:Float):Float

	override def titlePostfix =
		mkTitle("topBound", methodName, top)

	override def procSli(ip:ImageProcessor) =
		ImgF.mkRet(ip){ ipDst =>
			for (i <- 0 until ip.getPixelCount) {
				ip.getf(i) match {
					// The test is strict, so a pixel equal to top is copied unchanged.
					case v if v > top => {
						ipDst.setf(i, boundTop(v, top))
					}
					case v => {
						ipDst.setf(i, v)
					}
				}
			}
		}
}
