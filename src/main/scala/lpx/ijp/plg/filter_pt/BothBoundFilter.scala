/*
 * Writes each slice pixel into the ImgF.mkRet destination: values above top go through boundTop,
 * values below bottom go through boundBottom, and all others are copied.
 */
package lpx.ijp.plg.filter_pt

import lpx.ijp.lib._
import ij.process.ImageProcessor

abstract class BothBoundFilter(top:Float, bottom:Float) extends ProcConv {
	def methodName:String
	def boundTop(v:Float, bottom:Float, top:Float):Float
	def boundBottom(v:Float, bottom:Float, top:Float):Float

	override def titlePostfix =
		mkTitle("bothBound", methodName, top, bottom)

	override def procSli(ip:ImageProcessor) =
		ImgF.mkRet(ip){ ipDst =>
			for (i <- 0 until ip.getPixelCount) {
				ip.getf(i) match {
					case v if v > top => {
						ipDst.setf(i, boundTop(v, bottom, top))
					}
					// Reached only when v is not above top, so a value that exceeds both bounds
					// goes to boundTop.
					case v if v < bottom => {
						ipDst.setf(i, boundBottom(v, bottom, top))
					}
					case v => {
						ipDst.setf(i, v)
					}
				}
			}
		}
}
