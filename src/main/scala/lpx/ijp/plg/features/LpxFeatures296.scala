/*
 * Turns one image slice, optionally cropped to a rectangle, into a fixed-length list of named
 * float features appended to a shared Result. procSliToRes first records intensity statistics of
 * the original and Sobel-magnitude images. For three threshold rules on each of those two images,
 * it then binarizes, groups foreground pixels into blobs and records shape and intensity measures.
 * SGF texture and SICS values follow. FeatureByThr leaves getThr abstract, and one of the Thr
 * traits supplies the rule when it is mixed in. Entries are appended in a fixed order, and the
 * count added per call is checked against NumOfFeaturesWithoutCenterXy.
 */
package lpx.ijp.plg.features

import ij.process.ImageProcessor
import ij.process.ImageStatistics

import java.awt.Rectangle

import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib.PixGrp

import lpx.ijp.lib.PixGrp._
import lpx.ijp.lib.Geom._
import lpx.ijp.lib.Thr
import lpx.ijp.plg.filter2d.Convolver
import lpx.ijp.plg.fiber_sics.FiberSics
import lpx.ijp.plg.threshold.Mean
import lpx.ijp.plg.threshold.Otsu
import lpx.ijp.plg.threshold.Ptile
import lpx.ijp.plg.texture_sgf.SgfSet
import lpx.ijp.plg.texture_sgf.TextureSgf

object LpxFeatures296 extends FeatureBase {
  
  /**
   * Each trait builds its own threshold driver per mixed-in instance and implements the abstract
   * getThr that extract calls.
   */
  trait ThrOtsu {
    private val drv = new Otsu
    protected def getThr(ip: ImageProcessor) = drv.getThr(ip)
  }
  
  trait ThrTile50 {
    private val drv = new Ptile(0.5)
    protected def getThr(ip: ImageProcessor) = drv.getThr(ip)
  }
  
  trait ThrMean {
    private val drv = new Mean
    protected def getThr(ip: ImageProcessor) = drv.getThr(ip)
  }
  
  protected abstract class FeatureByThr(
      ipSrc: ImageProcessor, prefix: String, res: Result) {
    
    /**
     * The copy lets resetMinAndMax and the 8-bit conversion below work without altering ipSrc's
     * display range.
     */
    val ipTgt = ipSrc.duplicate
    ipTgt.resetMinAndMax
    
    protected def getThr(ip: ImageProcessor): Thr
    
    private def add(name: String, value: Float) = res.add(prefix + name, value)
  
    /**
     * Records the threshold value, then 26 blob features under prefix, so every call adds 27
     * entries whatever the image holds.
     */
    def extract {
      // calc threshold and blob grouping
      val ip8 = Img8.asType(ipTgt, true)
      val thr = getThr(ip8)
      add("Thr", thr.get())
      
      val thred = thr.thrSli(ip8)
      val blobs = getBlobs(thred, true)
      
      blobs.size match {
        // With no blobs, merging and ellipse fitting are skipped, but the same 26 names are
        // written in the same order with zeros, so feature columns stay aligned with the non-empty
        // branch.
        case 0 => {
          add("Num", 0)
          add("Area", 0)
          add("AvgArea", 0)
          add("Peri", 0)
          add("AvgPeri", 0)
          add("Irregulariry", 0)
          add("Complexity", 0)
          add("Major", 0)
          add("Minor", 0)
          add("Thin", 0)
          
          add("TotalMajor", 0)
          add("TotalMinor", 0)
          add("TotalThin", 0)
          add("AvgMajor", 0)
          add("AvgMinor", 0)
          add("AvgThin", 0)
          add("AngleParallel", 0)
          
          add("IntMin", 0)
          add("IntMax", 0)
          add("IntRange", 0)
          
          add("IntMean", 0)
          add("IntMedian", 0)
          add("IntMode", 0)
          
          add("IntSd", 0)
          add("IntSkew", 0)
          add("IntKurt", 0)          
        }
        
        case _ => {
          // All blobs are combined into one pixel group: Area is its pixel count and the Avg
          // values divide by the blob count, e.g. 3 blobs totalling 300 pixels give AvgArea 100.
          val merged = merge(blobs)
          
          add("Num", blobs.size)
          add("Area", merged.size)
          add("AvgArea", merged.size.toFloat / blobs.size)
          add("Peri", merged.getPerimeter().toFloat)
          add("AvgPeri", merged.getPerimeter().toFloat / blobs.size)
          add("Irregulariry", merged.getIrregularity.toFloat)
          add("Complexity", merged.getComplexity.toFloat)
          
          val ef = merged.fitEllipse
          add("Major", ef.major.toFloat)
          add("Minor", ef.minor.toFloat)
          add("Thin", (ef.major / ef.minor).toFloat)
          
          addEllipseFeatures(blobs) // by individual ellipses
          
          // Intensities are read from ipSrc at the blob pixels, so they stay in source units
          // rather than the 8-bit copy's scale.
          val intFts = merged.getIntensityFeatures(ipSrc)
  	      add("IntMin", intFts.minVal.toFloat)
	      add("IntMax", intFts.maxVal.toFloat)
	      add("IntRange", intFts.range.toFloat)
	      
	      add("IntMean", intFts.mean.toFloat)
	      add("IntMedian", intFts.median.toFloat)
	      add("IntMode", intFts.mode.toFloat)
	      
	      val (sd, skewness, kurtosis) = 
	        (intFts.stddev.toFloat, intFts.skewness.toFloat, intFts.kurtosis.toFloat)
	      // A NaN from the statistics is stored as 0 so the result never holds NaN here.
	      add("IntSd", if (sd.isNaN) 0 else sd)
	      add("IntSkew", if (skewness.isNaN) 0 else skewness)
	      add("IntKurt", if (kurtosis.isNaN) 0 else kurtosis)
        }
      }
    }
      
    /**
     * Sums each blob's axes weighted by its pixel count; e.g. blobs of 10 and 30 pixels with
     * majors 4 and 8 give TotalMajor 280, area sum 40 and AvgMajor 7.
     */
    private def addEllipseFeatures(blobs: Array[PixGrp]) {
      var sums = (0f, 0f, 0f, 0f, 0f)  // major, minor, area, x, y
      for (b <- blobs) {
        val ef = b.fitEllipse
        sums = sums.copy(
          _1 = sums._1 + (ef.major * b.size).toFloat, 
          _2 = sums._2 + (ef.minor * b.size).toFloat,
          _3 = sums._3 + b.size.toFloat
          )
        // Each blob adds a vector of length major in the direction of its angle; AngleParallel is
        // the summed vector's length over TotalMajor.
        val (x, y) = angleLen2xy(ef.angle, ef.major)
        sums = sums.copy(_4 = sums._4 + x.toFloat, _5 = sums._5 + y.toFloat)
      }
      val avgMajor = sums._1 / sums._3
      val avgMinor = sums._2 / sums._3
      
      add("TotalMajor", sums._1)
      add("TotalMinor", sums._2)
      add("TotalThin", sums._1 / sums._2)
      add("AvgMajor", avgMajor)
      add("AvgMinor", avgMinor)
      add("AvgThin", avgMajor / avgMinor)
	    
      add("AngleParallel", (math.hypot(sums._4, sums._5) / sums._1).toFloat)
    }
  }
  
  /**
   * The final require in procSliToRes compares each call's added entry count with this value.
   */
  val NumOfFeaturesWithoutCenterXy = 296
  
  def featureSetName = "Lpx296"
  
  /**
   * A single SgfSet instance serves every call on this object.
   */
  private val sgfSet = new SgfSet(true)
  
  def procSliToRes(ipFull: ImageProcessor, rectOpt: Option[Rectangle], res: Result) {
    // Without a rectangle, the processor's ROI is reset so getRoi yields the whole image, which
    // addSgf then receives.
    val rect = rectOpt.getOrElse {
      ipFull.resetRoi
      ipFull.getRoi
    }
    // Taking the size before anything is added lets the check at the end count only this call's
    // entries.
    val resSize0 = res.size
    
    val ip = cropIfRequired(ipFull, rectOpt) // original image
    addIntensityFeatures(ip, "orig", res)
      
    // Sobel runs on the full image before cropping, so pixels at the crop border use their real
    // neighbours outside the rectangle.
    val ipFullSobel = Convolver.SobelMag.procSli(ipFull)
    val ipSobel = ImgF.asType(cropIfRequired(ipFullSobel, rectOpt), false)
    addIntensityFeatures(ipSobel, "sobel", res)
    
    (new FeatureByThr(ip, "otsu", res) with ThrOtsu).extract
    (new FeatureByThr(ipSobel, "sobelOtsu", res) with ThrOtsu).extract

    (new FeatureByThr(ip, "tile50", res) with ThrTile50).extract
    (new FeatureByThr(ipSobel, "sobelTile50", res) with ThrTile50).extract
    
    (new FeatureByThr(ip, "mean", res) with ThrMean).extract
    (new FeatureByThr(ipSobel, "sobelMean", res) with ThrMean).extract

    
    addSgf(ipFull, rect, "orig", res)
    addSgf(ipFullSobel, rect, "sobel", res)
    
    addSics(ip, res)
    
    {
      // Every path must add exactly 296 entries. That is 2×10 intensity, 6×27 threshold (Thr plus
      // 26), 2×9 SICS and two SGF sets, so this passes only if TextureSgf.namesOfDim has 48 entries.
      val resAdded = res.size - resSize0
      require(resAdded == NumOfFeaturesWithoutCenterXy, 
        f"size mismatch (resAdded:$resAdded%s != NumOfFeaturesWithoutCenterXy:$NumOfFeaturesWithoutCenterXy%s)")
    }
  }
  
  private def addIntensityFeatures(
      ip: ImageProcessor, prefix: String, res: Result) {
    // Sets bits 0 through 20, requesting every measurement flag up to that bit.
    val measurementsAll = (1 << 21) - 1
    def add(name: String, value: Float) { res.add(prefix + name, value) }
    
    ip.resetMinAndMax
    val stat = ImageStatistics.getStatistics(ip, measurementsAll, null)
    
    add("IntMin", stat.min.toFloat)
    add("IntMax", stat.max.toFloat)
    add("IntRange", (stat.max - stat.min).toFloat)
    
    add("IntMean", stat.mean.toFloat)
    add("IntMode", stat.dmode.toFloat)
    add("IntMeanMinusMode", (stat.mean - stat.dmode).toFloat)
    
    val sd = stat.stdDev.toFloat
    add("IntSd", if (sd.isNaN) 0 else sd)
    // A constant image has zero range, so the division and the higher moments are skipped and
    // zeros keep the ten entries.
    if (stat.max == stat.min) {
      add("IntSdPerRange", 0)
      add("IntSkew", 0)
      add("IntKurt", 0)
    } else {
      val (sdPerRange, skewness, kurtosis) = 
        ((sd / (stat.max - stat.min)).toFloat, stat.skewness.toFloat,
          stat.kurtosis.toFloat)
      add("IntSdPerRange", if (sdPerRange.isNaN) 0 else sdPerRange)
      add("IntSkew", if (skewness.isNaN) 0 else skewness)
      add("IntKurt", if (kurtosis.isNaN) 0 else kurtosis)
    }
  }
  
  private def addSgf(
      ipFull: ImageProcessor, roi: Rectangle, prefix: String, res: Result) {
    val sgfRes = sgfSet.extract(ipFull, Some(roi), new NonamedResult).drop(2)
        // the first two values are skipped
    assert(sgfRes.size == TextureSgf.namesOfDim.length)
    for ((value, name) <- sgfRes.values zip TextureSgf.namesOfDim) {
      res.add(prefix + name, value)
    }
  }
  
  private def addSics(ip: ImageProcessor, res: Result) {
    val minXy = {
      val (x, y) = dim(ip)
      Math.min(x, y)
    }
    // The smaller image side must exceed 9 pixels for the 2-4 SICS run and 15 for the 5-7 run;
    // smaller images get nine zeros instead. The 296 check therefore also relies on each ip2vals
    // call returning nine values.
    if (minXy > 9) {
      FiberSics.ip2vals(ip, 2, 4) .zipWithIndex foreach { 
        case (v, i) => res.add("sics-2-4_" + i, v)
      }
    } else
      0 until 9 foreach { i => res.add("sics-2-4_" + i, 0) }
    
    if (minXy > 15) {
      FiberSics.ip2vals(ip, 5, 7) .zipWithIndex foreach { 
        case (v, i) => res.add("sics-5-7_" + i, v)
      }
    } else 
      0 until 9 foreach { i => res.add("sics-5-7_" + i, 0) }
  }
}
