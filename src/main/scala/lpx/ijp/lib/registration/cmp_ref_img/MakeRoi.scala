/*
 * Turns a similarity map into up to numRois non-overlapping rectangular ROIs, taking the
 * highest-scoring positions first. getSquares makes one width-by-height rectangle per finite map
 * pixel and greedily keeps the best ones whose overlap with those already kept stays within
 * overlapThr. proc sets each ROI on the image and registers it with the ROI manager.
 */
package lpx.ijp.lib.registration.cmp_ref_img

import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor
import java.awt.Rectangle

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoiMgr
import lpx.ijp.plg.roi_util.RoiRegisterToMgrAddition

import scala.collection.mutable.ArrayBuffer

final class MakeRoi(ipSimMap: ImageProcessor, overlapThr: Double, numRois: Int, width: Int, height: Int) extends ProcNotShow {
	override def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn) = {
		getSquares.map { _.toRoi }.foreach { roi =>
			imp.setRoi(roi)
			new RoiRegisterToMgrAddition("").apply(roi)
		}
	}
	
	private val templateArea = width * height
	
	def getSquares: Array[SquareWithIntensity] = {
		val simArr = ImgF.toArr(ipSimMap, false)
		val (numX, numY) = UtilImg.dim(ipSimMap)
		val pwis = for {
			y <- 0 until numY
			(x, intensity) <- (0 until numX).map(x => (x, simArr(y * numX + x)))
			if !intensity.isInfinite && !intensity.isNaN
		} yield {
			new SquareWithIntensity(x, y, width, height, intensity)
		}
		
		val sorted = pwis.sortBy { - _.intensity }
		
		// keep the brightest squares that do not overlap the ones already taken
		val acc = new ArrayBuffer[SquareWithIntensity]
		sorted.foreach { sq =>
			if (!sq.isOverlapTo(acc)) {
				acc += sq
				if (acc.size >= numRois) return acc.take(numRois).toArray
			}
		}
		
		acc.toArray
	}
	
	final class SquareWithIntensity(x0: Int, y0: Int, width: Int, height: Int, val intensity: Float) {
		/**
		 * An empty list returns false because max would throw on it. Overlap is the largest
		 * intersection area divided by templateArea: 10x10 squares shifted 5 px give 50/100 = 0.5,
		 * which is rejected when overlapThr is 0.3.
		 */
		def isOverlapTo(otherSqs: Seq[SquareWithIntensity]) = if (otherSqs.isEmpty) false else {
			otherSqs.map { sq =>
				sq.rectangle.intersection(rectangle) match {
					case intersectRect if intersectRect.isEmpty => 0
					case intersectRect => intersectRect.width * intersectRect.height
				}
			}.max.toDouble / templateArea > overlapThr
		}
		
		private lazy val rectangle = new Rectangle(x0, y0, width, height)
		
		def toRoi = {
			UtilRoiMgr.makeRoi(x0, y0, width, height, -1)
		}
	}
}
