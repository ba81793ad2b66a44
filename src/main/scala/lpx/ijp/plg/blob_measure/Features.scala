/*
 * Holds the catalogue of per-blob measurements and the shared routine that paints them. Each
 * feature object supplies getVal for one blob, and Base turns a slice into an image in which every
 * blob's pixels hold that value. procSli finds the blobs on an 8-bit version of the slice, then
 * drawToIp walks them in order and hands each value, plus the pad, to the blob's own drawing. The
 * objects double as dialog choices, and the buffer at the end fixes which of them all returns and
 * in what order.
 */
package lpx.ijp.plg.blob_measure

import ij.process.ImageProcessor
import scala.collection.mutable.ArrayBuffer

import lpx.ijp.lib._

object Features{
	/**
	 * Subclasses only define getVal; the name serves both as the dialog label and, through title,
	 * as the output slice or title label.
	 */
	abstract class Base(name:String) extends LpxGenericDialog.ChoiceCandidate(name){
		def title = name
		
		/**
		 * Each blob receives the IEEE bit pattern of its value plus the pad rather than a rounded
		 * integer. For example, a value of 3 with pad 1 is passed as the bits of 4.0f. idx is the
		 * blob's position in the blobs array.
		 */
		final def drawToIp(blobs:Array[PixGrp], ipTgt:ImageProcessor, intensityPad:Float = 0f){
			for( (b,idx) <- blobs.zipWithIndex) b.drawToIp(ipTgt,
					java.lang.Float.floatToIntBits(this.getVal(b,idx).toFloat + intensityPad))
		}
		/**
		 * Blobs are detected on the Img8.asType conversion of the slice, but the values are drawn
		 * into the image that ImgF.mkRet provides for the original ip, and that result is what
		 * procSli returns.
		 */
		final def procSli(	ip:ImageProcessor,
							connect8:Boolean = true, 
							intensityPad:Float = 0f) = 
			ImgF.mkRet(ip){ ipDst => 
				drawToIp( blobs = PixGrp.getBlobs( ip = Img8.asType(ip, true), connect8 = connect8), 
						ipTgt = ipDst,
						intensityPad = intensityPad)
			}
		
		/**
		 * Returns the measurement for blob b; idx is its index in the getBlobs result, and only
		 * Idx uses it.
		 */
		def getVal(b:PixGrp, idx:Int):Double
	}

	object Area extends Base("area"){ def getVal(b:PixGrp,idx:Int) = b.size }
	object Perimeter extends Base("perimeter"){ def getVal(b:PixGrp,idx:Int) = b.getPerimeter() }
	object Complexity extends Base("complexity"){ def getVal(b:PixGrp,idx:Int) = b.getComplexity }
	object Circularity extends Base("circularity"){ def getVal(b:PixGrp,idx:Int) = b.getCircularity }
	object Irregularity extends Base("irregularity"){ def getVal(b:PixGrp,idx:Int) = b.getIrregularity }
	object Oblateness extends Base("oblateness"){ def getVal(b:PixGrp,idx:Int) = b.oblateness }
	object ConvexHullArea extends Base("convexHullArea"){ def getVal(b:PixGrp,idx:Int) = b.getConvexHullArea }
	object ConvexHullAreaRatio extends Base("convexHullAreaRatio"){ def getVal(b:PixGrp,idx:Int) = b.getConvexHullAreaRatio }

	
	object ConvexHullPerimeter extends Base("convexHullPerimeter"){ def getVal(b:PixGrp,idx:Int) = b.getConvexHullPerimeter }
	object ConvexHullPerimeterRatio extends Base("convexHullPerimeterRatio"){ def getVal(b:PixGrp,idx:Int) = b.getConvexHullPerimeterRatio }
	
	/**
	 * Reuses the two span features, so it is the product of the coordinate spans. For example, x
	 * from 2 to 7 and y from 1 to 5 give 5 * 4 = 20.
	 */
	object BoundingRectArea extends Base("boundingRectArea"){ def getVal(b:PixGrp,idx:Int) = 
		BoundingRectWidth.getVal(b,idx) * BoundingRectHeight.getVal(b,idx)
	}
	/**
	 * The difference between the extreme coordinates with no +1, so a blob one column wide gives
	 * 0.
	 */
	object BoundingRectWidth extends Base("boundingRectWidth"){ def getVal(b:PixGrp,idx:Int) = 
				b.xsMax - b.xsMin
	}
	object BoundingRectHeight extends Base("boundingRectHeight"){ def getVal(b:PixGrp,idx:Int) = 
				b.ysMax - b.ysMin 
	}
	
	object FarthestDistance extends Base("farthestDistance"){ def getVal(b:PixGrp,idx:Int) = b.getFarthestDistance }
	/**
	 * Area divided by the farthest distance. For example, 20 pixels with a farthest distance of 10
	 * give 2.
	 */
	object Width extends Base("width"){ def getVal(b:PixGrp,idx:Int) = b.size / b.getFarthestDistance }
	
	object EllipseMajor extends Base("ellipse_major"){ def getVal(b:PixGrp,idx:Int) = b.fitEllipse().major }
	object EllipseMinor extends Base("ellipse_minor"){ def getVal(b:PixGrp,idx:Int) = b.fitEllipse().minor }
	/**
	 * Fits the ellipse once and takes major over minor. For example, 6 and 2 give 3.
	 */
	object EllipseThin  extends Base("ellipse_thin" ){ def getVal(b:PixGrp,idx:Int) = {
	  val fe = b.fitEllipse()
	  fe.major / fe.minor
	}}
	object EllipseAngle extends Base("ellipse_angle"){ def getVal(b:PixGrp,idx:Int) = b.fitEllipse().angle }
	object EllipseXCenter extends Base("ellipse_x_center"){ def getVal(b:PixGrp,idx:Int) = b.fitEllipse().xCenter }
	object EllipseYCenter extends Base("ellipse_y_center"){ def getVal(b:PixGrp,idx:Int) = b.fitEllipse().yCenter }
	
	object DiagnonalLength extends Base("diagnonal_length"){ def getVal(b:PixGrp,idx:Int) = b.getDiagonalLength }
	/**
	 * Squared diagonal over pixel count. For example, a diagonal of 10 over 50 pixels gives 2.
	 */
	object DiagnonalLengthSqPerArea extends Base("diagnonal_length_sq_per_area"){ def getVal(b:PixGrp,idx:Int) =
		scala.math.pow(b.getDiagonalLength,2) / b.size }
	object DiagnonalLengthPerPeri extends Base("diagnonal_length_per_peri"){ def getVal(b:PixGrp,idx:Int) =
		b.getDiagonalLength / b.getPerimeter() }
	
	object ChainCodes8Num extends Base("chain_codes_8_num"){ def getVal(b:PixGrp,idx:Int) = 
		b.toChainCodes8.size }
	/**
	 * Adds the sizes of all chain codes returned for the blob. For example, codes of sizes 3 and 4
	 * give 7.
	 */
	object ChainCodes8TotalCodeSize extends Base("chain_codes_8_totalCodeSize"){ def getVal(b:PixGrp,idx:Int) = 
		b.toChainCodes8.foldLeft(0.0)( _ + _.size) }
	object ChainCodes8TotalLength extends Base("chain_codes_8_totalLength"){ def getVal(b:PixGrp,idx:Int) = 
		b.toChainCodes8.foldLeft(0.0)( _ + _.length) }
	
	/**
	 * Like the totals above, but over toLineChainCodes8 and with 1.0 added afterwards. For
	 * example, sizes 3 and 4 give 8. An empty result still gives 1.
	 */
	object ChainCodes8ThinLineNotBranchedCodeSize extends Base("chain_codes_8_thinLineNotBranchedCodeSize"){
	  def getVal(b:PixGrp,idx:Int) = b.toLineChainCodes8.foldLeft(0.0)(_ + _.size) + 1.0
	}
	object ChainCodes8ThinLineNotBranchedLength   extends Base("chain_codes_8_thinLineNotBranchedLength"){
	  def getVal(b:PixGrp,idx:Int) = b.toLineChainCodes8.foldLeft(0.0)(_ + _.length) + 1.0
	}
	
	/**
	 * Same rule as the 8-connected version, applied to toLineChainCodes4.
	 */
	object ChainCodes4ThinLineNotBranchedCodeSize extends Base("chain_codes_4_thinLineNotBranchedCodeSize"){
	  def getVal(b:PixGrp,idx:Int) = b.toLineChainCodes4.foldLeft(0.0)(_ + _.size) + 1.0
	}
	object ChainCodes4ThinLineNotBranchedLength   extends Base("chain_codes_4_thinLineNotBranchedLength"){
	  def getVal(b:PixGrp,idx:Int) = b.toLineChainCodes4.foldLeft(0.0)(_ + _.length) + 1.0
	}
	
	object ChainCodes4Num extends Base("chain_codes_4_num"){ def getVal(b:PixGrp,idx:Int) = 
		b.toChainCodes4.size }
	object ChainCodes4TotalCodeSize extends Base("chain_codes_4_totalCodeSize"){ def getVal(b:PixGrp,idx:Int) = 
		b.toChainCodes4.foldLeft(0.0)( _ + _.size) }
	object ChainCodes4TotalLength extends Base("chain_codes_4_totalLength"){ def getVal(b:PixGrp,idx:Int) = 
		b.toChainCodes4.foldLeft(0.0)( _ + _.length) }
		
	
	/**
	 * All of the following centroid features work on the distance collection from
	 * distCentroidToAll; each getVal asks the blob for it again.
	 */
	object CenteroidToAllSum extends Base("centroid_to_all_sum"){ def getVal(b:PixGrp,idx:Int) = 
		b.distCentroidToAll.sum }
	object CenteroidToAllMax extends Base("centroid_to_all_max"){ def getVal(b:PixGrp,idx:Int) = 
		b.distCentroidToAll.max }
	object CenteroidToAllMin extends Base("centroid_to_all_min"){ def getVal(b:PixGrp,idx:Int) = 
		b.distCentroidToAll.min }
	/**
	 * Arithmetic mean as sum over count. For example, distances 1, 2 and 3 give 2.
	 */
	object CenteroidToAllMean extends Base("centroid_to_all_mean"){ def getVal(b:PixGrp,idx:Int) = 
		b.distCentroidToAll.sum / b.distCentroidToAll.size }
	
	/**
	 * Takes only the second element of the pair that meanAndVariance returns.
	 */
	object CenteroidToAllVariance extends Base("centroid_to_all_variance"){	
			def getVal(b:PixGrp,idx:Int) = Statistics.meanAndVariance(b.distCentroidToAll)._2 }
	object CenteroidToAllSkewness extends Base("centroid_to_all_skewness"){
		def getVal(b:PixGrp,idx:Int) = Statistics.skewness(b.distCentroidToAll) }
	object CenteroidToAllKurtosis extends Base("centroid_to_all_kurtosis"){
		def getVal(b:PixGrp,idx:Int) = Statistics.kurtosis(b.distCentroidToAll) }
	object CenteroidToAllRange extends Base("centroid_to_all_range"){
		def getVal(b:PixGrp,idx:Int) = Statistics.range(b.distCentroidToAll) }
	
	object CenteroidToAllMedian extends Base("centroid_to_all_median"){	
			def getVal(b:PixGrp,idx:Int) = Statistics.median(b.distCentroidToAll) }
	
	
	/**
	 * This group mirrors the centroid-to-all group but uses distCentroidToPeri.
	 */
	object CenteroidToPerimeterSum extends Base("centroid_to_perimeter_sum"){ def getVal(b:PixGrp,idx:Int) = 
		b.distCentroidToPeri.sum }
	object CenteroidToPerimeterMax extends Base("centroid_to_perimeter_max"){ def getVal(b:PixGrp,idx:Int) = 
		b.distCentroidToPeri.max }
	object CenteroidToPerimeterMin extends Base("centroid_to_perimeter_min"){ def getVal(b:PixGrp,idx:Int) = 
		b.distCentroidToPeri.min }
	/**
	 * Sum over count, as in the centroid-to-all mean.
	 */
	object CenteroidToPerimeterMean extends Base("centroid_to_perimeter_mean"){ def getVal(b:PixGrp,idx:Int) = 
		b.distCentroidToPeri.sum / b.distCentroidToPeri.size }
	object CenteroidToPerimeterVariance extends Base("centroid_to_perimeter_variance"){	
			def getVal(b:PixGrp,idx:Int) = Statistics.meanAndVariance(b.distCentroidToPeri)._2 }
	object CenteroidToPerimeterSkewness extends Base("centroid_to_perimeter_skewness"){
		def getVal(b:PixGrp,idx:Int) = Statistics.skewness(b.distCentroidToPeri) }
	object CenteroidToPerimeterKurtosis extends Base("centroid_to_perimeter_kurtosis"){
		def getVal(b:PixGrp,idx:Int) = Statistics.kurtosis(b.distCentroidToPeri) }
	object CenteroidToPerimeterRange extends Base("centroid_to_perimeter_range"){
		def getVal(b:PixGrp,idx:Int) = Statistics.range(b.distCentroidToPeri) }
	object CenteroidToPerimeterMedian extends Base("centroid_to_perimeter_median"){
		def getVal(b:PixGrp,idx:Int) = Statistics.median(b.distCentroidToPeri) }
	
	
	/**
	 * Raw bounding coordinates of the blob, drawn as values so they can be read from each blob's
	 * pixels.
	 */
	object MinX extends Base("minX"){ def getVal(b:PixGrp,idx:Int) = b.xsMin }
	object MaxX extends Base("maxX"){ def getVal(b:PixGrp,idx:Int) = b.xsMax }
	object MinY extends Base("minY"){ def getVal(b:PixGrp,idx:Int) = b.ysMin }
	object MaxY extends Base("maxY"){ def getVal(b:PixGrp,idx:Int) = b.ysMax }
	
	/**
	 * Paints blobs with their order from getBlobs, so the first blob gets 0 plus the pad, the next
	 * 1 plus the pad, and so on.
	 */
	object Idx extends Base("idx"){ def getVal(b:PixGrp,idx:Int) = idx }
	
	// ---------- //
	
	private val acc	= new ArrayBuffer[LpxGenericDialog.ChoiceCandidate]
	/**
	 * Returns a fresh array copied from the buffer. Its order is the dialog order and the slice
	 * order of DrawMultiFeatures. Ijp casts every entry to Base, so only Base objects should be
	 * added.
	 */
	def all = acc.toArray
	
	// A feature object is offered to the dialog and to the all mode only if it is added below.
	// Every object defined above is added once.
	acc += this.Area
	acc += this.Perimeter
	acc += this.Complexity
	acc += this.Circularity
	acc += this.Irregularity
	acc += this.Oblateness
	acc += this.ConvexHullArea
	acc += this.ConvexHullAreaRatio
	acc += this.ConvexHullPerimeter
	acc += this.ConvexHullPerimeterRatio
	
	acc += this.BoundingRectArea
	acc += this.BoundingRectWidth
	acc += this.BoundingRectHeight
	
	acc += this.FarthestDistance
	acc += this.Width
	acc += this.EllipseMajor
	acc += this.EllipseMinor
	acc += this.EllipseThin
	acc += this.EllipseAngle
	acc += this.EllipseXCenter
	acc += this.EllipseYCenter
	acc += this.DiagnonalLength
	acc += this.DiagnonalLengthSqPerArea
	acc += this.DiagnonalLengthPerPeri
	
	acc += this.ChainCodes8Num
	acc += this.ChainCodes8TotalCodeSize
	acc += this.ChainCodes8TotalLength
	acc += this.ChainCodes8ThinLineNotBranchedCodeSize
	acc += this.ChainCodes8ThinLineNotBranchedLength
	
	acc += this.ChainCodes4ThinLineNotBranchedCodeSize
	acc += this.ChainCodes4ThinLineNotBranchedLength
	acc += this.ChainCodes4Num
	acc += this.ChainCodes4TotalCodeSize
	acc += this.ChainCodes4TotalLength
	
	acc += this.CenteroidToAllSum
	acc += this.CenteroidToAllMax
	acc += this.CenteroidToAllMin
	acc += this.CenteroidToAllMean
	acc += this.CenteroidToAllVariance
	acc += this.CenteroidToAllSkewness
	acc += this.CenteroidToAllKurtosis
	acc += this.CenteroidToAllRange
	acc += this.CenteroidToAllMedian

	acc += this.CenteroidToPerimeterSum
	acc += this.CenteroidToPerimeterMax
	acc += this.CenteroidToPerimeterMin
	acc += this.CenteroidToPerimeterMean
	acc += this.CenteroidToPerimeterVariance
	acc += this.CenteroidToPerimeterSkewness
	acc += this.CenteroidToPerimeterKurtosis
	acc += this.CenteroidToPerimeterRange
	acc += this.CenteroidToPerimeterMedian
	
	acc += this.MinX
	acc += this.MaxX
	acc += this.MinY
	acc += this.MaxY
	
	acc += this.Idx
}
