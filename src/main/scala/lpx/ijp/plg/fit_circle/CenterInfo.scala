/*
 * Holds one detected circle: its integer center, its radius and the reference pixels that voted
 * for it. It can paint itself into a float image or print itself as one space-separated text line.
 * getValue turns the radius or the reference pixels into the number that is painted, optionally
 * divided by the radius or by the pixel count.
 */
package lpx.ijp.plg.fit_circle

import scala.Array.canBuildFrom
import scala.collection.mutable.ArrayBuffer

import ij.process.ImageProcessor
import lpx.ijp.lib.Util

class CenterInfo(
		val centerX: Int, val centerY: Int,
		radius: Float,
		refPixs: Array[RefPix]) {
	def drawInSitu(
			ipInSitu: ImageProcessor,
			drawTgt: Symbol, drawVal: Symbol, drawNormalize: Symbol) =
		// Any symbol not listed in drawTgt, drawVal or drawNormalize throws a MatchError.
		drawTgt match {
		case 'center	=> ipInSitu.setf(centerX, centerY, getValue(drawVal, drawNormalize))
		case 'circle	=> drawCircle(getValue(drawVal, drawNormalize), ipInSitu)
		case 'refPixs	=> drawRefPixs(getValue(drawVal, drawNormalize), ipInSitu)
		}

	def toLine(z: Int) = Util.accArr{ acc: ArrayBuffer[String] =>
		acc += centerX.toString
		acc += centerY.toString
		acc += z.toString
		acc += radius.toString
		acc ++= refPixs.map{_.toFld}
	}.mkString(" ")

	private def drawCircle(value: Float, ipInSitu: ImageProcessor) = {
		ipInSitu.setValue(value)
		// For center (10,10) and radius 2.5, the oval's box starts at (8,8) and has side 5.
		val diameter = (2 * radius).round
		ipInSitu.drawOval(
			(centerX - radius).round,
			(centerY - radius).round,
			diameter,
			diameter)
	}

	private def drawRefPixs(value: Float, ipInSitu: ImageProcessor) =
		for(RefPix(x, y, _) <- refPixs) ipInSitu.setf(x, y, value)

	private def getValue(drawVal: Symbol, drawNormalize: Symbol) = {
		val value = drawVal match {
		case 'radius		=> radius
		case 'nRefPixs		=> refPixs.length
		// With no reference pixels this divides 0 by 0 and gives NaN.
		case 'avgIntRefPixs	=> refPixs.foldLeft(0f){ (acc, p) => acc + p.value } / refPixs.length
		case 'sumIntRefPixs	=> refPixs.foldLeft(0f){ (acc, p) => acc + p.value }
		}
		drawNormalize match {
		case 'none	=> value
		case 'radius	=> value / radius
		case 'nRefPixs	=> value / refPixs.length
		}
	}
}
