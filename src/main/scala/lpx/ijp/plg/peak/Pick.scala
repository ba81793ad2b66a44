/*
 * Finds local maxima in each slice, with an optional cap on how many are returned. The four
 * findPeaks* scans compare interior pixels with their 4 or 8 neighbours, using >= or >, and throw
 * through require once the count passes the cap. procSli treats that exception as a search signal:
 * optimize blurs a float copy harder and harder, doubling the Gaussian sd in findUpper and then
 * bisecting it in rec, until the count fits.
 */
package lpx.ijp.plg.peak
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Gaussian
import lpx.ijp.lib.Geom
import lpx.ijp.lib.UtilImg

import ij.ImageStack
import ij.process.ImageProcessor

/**
 * Peaks = {p | ∀q ∈ Neighbor8(p). value(p) >= value(q)}
 * 
 * Peaks' = [Peaks | |Peaks| <= maxPts]
 */
object Pick {
  /**
   * Returns arrays indexed by z: the peaks of each slice and the sd from procSli, which is None
   * when maxPts < 0.
   */
  def procStk(ist: ImageStack, connect8: Boolean, pickEq: Boolean, maxPts: Int = -1) = {
    val peaksStk = Array.ofDim[Array[Geom.Point2d]](ist.getSize)
    val adaptiveSds = Array.ofDim[Option[Double]](ist.getSize)
    
    UtilImg.iterIstZ(ist, {case (ips, z) => 
      val (peaks, adaptiveSd) = procSli(ips, connect8, pickEq, maxPts)
      peaksStk(z) = peaks
      adaptiveSds(z) = adaptiveSd 
    }) 
    
    (peaksStk, adaptiveSds)
  }
  
  def havePeaksOver(ip: ImageProcessor, connect8: Boolean, pickEq: Boolean, maxPts: Int = -1) = {
    val findPeaks = 
      if ((connect8, pickEq) == (true, true)) findPeaks8E(_: ImageProcessor, maxPts)
      else if ((connect8, pickEq) == (true, false)) findPeaks8N(_: ImageProcessor, maxPts)
      else if ((connect8, pickEq) == (false, true)) findPeaks4E(_: ImageProcessor, maxPts)
      else findPeaks4N(_: ImageProcessor, maxPts)     
    
    // Returns true exactly when the finder throws, which happens once the count passes maxPts;
    // with the default -1, a single peak is enough.
    try {
      findPeaks(ip)
      false
    }
    catch {
      case ex: Throwable => true
    }
  }
  
  /**
   * Return (peaks, sd)
   * 
   * If maxPts < 0, sd is None and every Point is not overwrapped with others in its neighbor. 
   * Otherwise, sd is Some(sd) of Gaussian blur and number of peaks in the blurred image <= maxPts.  
   */
  def procSli(ip: ImageProcessor, connect8: Boolean, pickEq: Boolean, maxPts: Int = -1): (Array[Geom.Point2d], Option[Double]) = {
    
    // A negative maxPts becomes the pixel count, which the scan of interior pixels can never
    // exceed, so findPeaks then never throws.
    val realMaxPts = if (maxPts < 0) ip.getPixelCount else maxPts
    
    val findPeaks: ImageProcessor => List[Geom.Point2d] = 
      if ((connect8, pickEq) == (true, true)) findPeaks8E(_, realMaxPts)
      else if ((connect8, pickEq) == (true, false)) findPeaks8N(_, realMaxPts)
      else if ((connect8, pickEq) == (false, true)) findPeaks4E(_, realMaxPts)
      else findPeaks4N(_, realMaxPts)     
   
    // Capped only by each image's own pixel count, so it never throws; rec uses it as the last
    // resort.
    val findPeaksNoException: ImageProcessor => List[Geom.Point2d] = 
      if ((connect8, pickEq) == (true, true)) (img => findPeaks8E(img, img.getPixelCount))
      else if ((connect8, pickEq) == (true, false)) (img => findPeaks8N(img, img.getPixelCount))
      else if ((connect8, pickEq) == (false, true)) (img => findPeaks4E(img, img.getPixelCount))
      else (img => findPeaks4N(img, img.getPixelCount))

    if (maxPts < 0) {
      (findPeaks(ip).toArray, None)
    }
    else {
      // The diagonal bounds the sd search in findUpper; ipBlur is a single float image reused by
      // every blur trial.
      val (diagLen, ipBlur) = UtilImg.dim(ip) match { case (x, y) =>
        (math.hypot(x, y), ImgF.mk(ip))
      }
      try {
        // If the unblurred slice already fits, no blur is needed and the sd is reported as 0.
        val peaks = findPeaks(ip).toArray
        (peaks, Some(0d))
      }
      catch {
        case ex: Throwable => optimize(ip, findPeaks, findPeaksNoException, diagLen, ipBlur)
      }
    }    
  }
  
  private def findPeaks8E(ip: ImageProcessor, maxPts: Int) = {
    var rslt = List[Geom.Point2d]()
    var counter = 0
    val (numX, numY) = UtilImg.dim(ip)
    for {
      // Border pixels are skipped, so the outer frame never yields peaks, and an image under 3
      // pixels wide or high gives none.
      y <- 1 until numY - 1
      x <- 1 until numX - 1
    } {
      val c = ip getf (x, y)
      // Because of >=, every pixel of a flat plateau counts, so a uniform region yields many
      // peaks.
      if (c >= ip.getf(x - 1, y - 1) &&
	        c >= ip.getf( x, y - 1) &&
					c >= ip.getf( x + 1, y - 1) &&
					c >= ip.getf( x - 1, y) &&
					c >= ip.getf( x + 1, y) &&
					c >= ip.getf( x - 1, y + 1) &&
					c >= ip.getf( x, y + 1) &&
					c >= ip.getf( x + 1, y + 1)) {
        
        rslt = new Geom.Point2d(x, y, c) :: rslt
        counter += 1
        // Throws IllegalArgumentException as soon as the count passes maxPts, for example on the
        // third peak when maxPts is 2, which ends the scan.
        require(counter <= maxPts, "maxPts")
      }  
    }
    rslt
  }
  
  private def findPeaks8N(ip: ImageProcessor, maxPts: Int) = {
    var rslt = List[Geom.Point2d]()
    var counter = 0
    val (numX, numY) = UtilImg.dim(ip)
    for {
      y <- 1 until numY - 1
      x <- 1 until numX - 1
    } {
      val c = ip.getf(x, y)
      // The strict > means a plateau of equal pixels gives no peak.
      if (c >  ip.getf( x - 1, y - 1) &&
	        c >  ip.getf( x, y - 1) &&
					c >  ip.getf( x + 1, y - 1) &&
					c >  ip.getf( x - 1, y) &&
					c >  ip.getf( x + 1, y) &&
					c >  ip.getf( x - 1, y + 1) &&
					c >  ip.getf( x, y + 1) &&
					c >  ip.getf( x + 1, y + 1)) {
	      rslt = Geom.Point2d(x, y, c) :: rslt
	      counter += 1
        require(counter <= maxPts, "maxPts")
      }  
    }
    rslt
  }

  private def findPeaks4E(ip: ImageProcessor, maxPts: Int) = {
    var rslt = List[Geom.Point2d]()
    var counter = 0
    val (numX, numY) = UtilImg.dim(ip)
    for {
      y <- 1 until numY - 1
      x <- 1 until numX - 1
    } {
      val c = ip.getf( x, y)
      if (c >= ip.getf( x, y - 1) &&	
       	  c >= ip.getf( x - 1, y) &&
					c >= ip.getf( x + 1, y) &&
					c >= ip.getf( x, y + 1)) {
	      rslt = Geom.Point2d(x, y, c) :: rslt
  	     counter += 1
         require(counter <= maxPts, "maxPts")
      }  
    }
    rslt
  }

  private def findPeaks4N(ip: ImageProcessor, maxPts: Int) = {
    var rslt = List[Geom.Point2d]()
    var counter = 0
    val (numX, numY) = UtilImg.dim(ip)
    for {
      y <- 1 until numY - 1
      x <- 1 until numX - 1
    } {
      val c = ip.getf( x, y)
      if (c >  ip.getf( x, y - 1) &&
       	  c >  ip.getf( x - 1, y) &&
					c >  ip.getf( x + 1, y) &&
					c >  ip.getf( x, y + 1)) {
	      rslt = Geom.Point2d(x, y, c) :: rslt
	      counter += 1
        require(counter <= maxPts, "maxPts")
      }  
    }
    rslt
  }

  private def blurFindPeaks(
    sd: Double, ip: ImageProcessor,
    findPeaks: ImageProcessor => List[Geom.Point2d], 
    ipBlur: ImageProcessor
  ) = {
    // Any exception from findPeaks reaches the caller, which reads it as too many peaks at this
    // sd.
    UtilImg blitterInSitu (ipBlur, ip, 0)
    Gaussian blurInSitu (ipBlur, sd)
    findPeaks(ipBlur)
  }
  
  private def blurFindPeaksNoException(
    sd: Double, ip: ImageProcessor,
    findPeaksNoException: ImageProcessor => List[Geom.Point2d], 
    ipBlur: ImageProcessor
  ) = {
    UtilImg blitterInSitu (ipBlur, ip, 0)
    Gaussian blurInSitu (ipBlur, sd)
    findPeaksNoException(ipBlur).toArray
  }

  private def findUpper(
    sd: Double, ip: ImageProcessor, 
    findPeaks: ImageProcessor => List[Geom.Point2d], 
    diagLen: Double, ipBlur: ImageProcessor, scaleup: Double): (List[Geom.Point2d], Double) = {
    
    var sd_ = sd
    // Starts at sd 1 and multiplies by scaleup: with scaleup 2, if sd 1 and 2 fail and 4 fits, it
    // returns (peaks, 4). If nothing up to diagLen fits, it returns Nil with the first sd above
    // diagLen.
    while(sd_ <= diagLen) {
      try {
        val peaks = blurFindPeaks(sd_, ip, findPeaks, ipBlur)
        return (peaks, sd_)
      } 
      catch {
        case ex: Throwable => {}
      }
      sd_ *= scaleup
    }
    
    (Nil, sd_)
  }
	
  private def rec(
    bottom: Double, top: Double, lastPeaks: List[Geom.Point2d], 
    ip: ImageProcessor, 
    findPeaks: ImageProcessor => List[Geom.Point2d], 
    findPeaksNoException: ImageProcessor => List[Geom.Point2d], 
    ipBlur: ImageProcessor
  ): (Array[Geom.Point2d], Option[Double]) = {
   
    // Stops once the interval is under 0.5. A non-empty lastPeaks is the fitting result at top. An
    // empty one is checked again at top; if top does not fit, it falls back to the uncapped finder
    // at bottom, which may exceed maxPts.
    if (top - bottom < 0.5) {
      lastPeaks.size match {
        case 0 =>
          try {
            (blurFindPeaks(top, ip, findPeaks, ipBlur).toArray, Some(top))
          }
          catch {
            case ex: Throwable => (blurFindPeaksNoException(bottom, ip, findPeaksNoException, ipBlur), Some(bottom))
          }
        case _ => (lastPeaks.toArray, Some(top))
      }
    }
    else {
      // Bisection: a fitting mid becomes the new top along with its peaks, and a failing mid
      // becomes the new bottom. From (2, 4), with 3 fitting, 2.5 failing and 2.75 fitting, the
      // width goes 2, 1, 0.5, 0.25, and 2.75 is returned.
      val mid = (bottom + top) / 2.0
      try {
        val peaks = blurFindPeaks(mid, ip, findPeaks, ipBlur)
        rec(bottom, mid, peaks, ip, findPeaks, findPeaksNoException, ipBlur)
      }
      catch {
        case ex: Throwable => {
          rec(mid, top, lastPeaks, ip, findPeaks, findPeaksNoException, ipBlur)  
        }
      } 
    }
  }
  
  private def optimize(
    ip: ImageProcessor, 
    findPeaks: ImageProcessor => List[Geom.Point2d],
    findPeaksNoException: ImageProcessor => List[Geom.Point2d],
    diagLen: Double, ipBlur: ImageProcessor) = {
    
    val scaleup = 2d
    
    findUpper(1.0, ip, findPeaks, diagLen, ipBlur, scaleup) match {
      // Nil also arises when the sd that fits at top yields no peaks at all, so that case also
      // bisects from 0, like a failed search.
      case (Nil, top) => rec(0, top, Nil, ip, findPeaks, findPeaksNoException, ipBlur)
      // After a success, top / scaleup was the previous sd and failed, so it serves as the lower
      // bound; when the first sd of 1 fits, the bound 0.5 was never tested.
      case (peaks, top) => rec(top / scaleup, top, peaks, ip, findPeaks, findPeaksNoException, ipBlur)
    }
    
  }
}
