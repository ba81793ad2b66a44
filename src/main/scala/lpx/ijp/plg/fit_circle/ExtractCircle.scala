/*
 * Finds circle centers in each slice by a radial vote over nonzero pixels. For each candidate
 * position it bins the distances to those pixels and takes the fullest bin as the radius. The
 * center is kept if that bin holds more than nRefPixsMin pixels and the radius reaches radiusMin.
 * Results are saved to dstFile and drawn as a stack.
 */
package lpx.ijp.plg.fit_circle

import scala.Array.canBuildFrom
import scala.collection.mutable.ArrayBuffer

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg

class ExtractCircle(
		radiusMin: Int, radiusMaxGiven: Int, radiusBin: Int,
		nRefPixsMin: Int,
		drawTgt: Symbol, drawVal: Symbol, drawNormalize: Symbol,
		dstFile: String)
		extends ProcStk {
	def titlePostfix = mkTitle("fcec", radiusMin, radiusMaxGiven, radiusBin, nRefPixsMin, drawTgt, drawVal, drawNormalize)

	def procStk(istSrc: ImageStack) = {
		val centerInfosStk = UtilImg.mapIst(istSrc)(extract)

		val (numX, numY, numZ) = UtilImg.dim(istSrc)
		DataFile.saveTo(numX, numY, numZ, centerInfosStk, dstFile)
		DataFile.mkIst(numX, numY, numZ, centerInfosStk, drawTgt, drawVal, drawNormalize)
	}

	private def extract(ip: ImageProcessor) = Util.accArr{ acc: ArrayBuffer[CenterInfo] =>
		val (numX, numY) = UtilImg.dim(ip)
		// A radiusMaxGiven of zero or less means the larger image side.
		val radiusMax = if(radiusMaxGiven > 0) radiusMaxGiven else numX max numY
		var radiusMaxSq = radiusMax * radiusMax
		// With radiusMax 10 and radiusBin 3 this gives bins 0 to 3, enough for any distance up to
		// 10.
		val nBin = radiusMax / radiusBin + 1
		val refPixs = {
			for(y <- 0 until numY; x <- 0 until numX; if ip.get(x, y) != 0)
			yield((x, y))
		}
		val refXs = refPixs.map{_._1}
		val refYs = refPixs.map{_._2}
		// A slice with no nonzero pixels makes min throw on the empty sequence.
		val refXmin = refXs.min
		val refXmax = refXs.max
		val refYmin = refYs.min
		val refYmax = refYs.max
		// Candidates are confined to the reference bounding box grown by radiusMax and clipped to
		// the image.
		val surveyXmin = (refXmin - radiusMax) max 0
		val surveyYmin = (refYmin - radiusMax) max 0
		val surveyXmax = (refXmax + radiusMax + 1) min numX
		val surveyYmax = (refYmax + radiusMax + 1) min numY
		for(y <- surveyYmin until surveyYmax; x <- surveyXmin until surveyXmax) {
			val refPixArr = Array.fill(nBin){ new ArrayBuffer[RefPix] }
			for((refX, refY) <- refPixs) {
				val dx = (x - refX).abs
				val dy = (y - refY).abs
				if(dx <= radiusMax && dy <= radiusMax) {
					val distSq = dx * dx + dy * dy
					if(distSq <= radiusMaxSq) {
						val locDist = math.sqrt(distSq)
						val locBin = math.floor(locDist / radiusBin).toInt
						if(locBin < nBin) {
							refPixArr(locBin) += RefPix(refX, refY, ip.getf(refX, refY))
						}
					}
				}
			}

			val histogram = refPixArr.map{_.size}
			val nRefPixs = histogram.max
			if(nRefPixs > nRefPixsMin) {
				// 同数のビンが複数あれば最大のradiusを選択する。
				val maxIdx = histogram.lastIndexOf(nRefPixs)
				// The radius is the bin midpoint: bin 2 of width 3 gives 7.5.
				val radius = (maxIdx + 0.5f) * radiusBin
				if(radius >= radiusMin) {
					acc += new CenterInfo(x, y, radius, refPixArr(maxIdx).toArray)
				}
			}

		}

	}
}
