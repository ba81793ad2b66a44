package lpx.ijp.plg.peak
import lpx.ijp.lib.Img8
import lpx.ijp.lib.Geom
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.filter2d.IjMax
import lpx.ijp.plg.filter2d.Blob2Pt

import collection.JavaConversions._
import ij.ImageStack
import ij.process.ImageProcessor

/**
 * 1. Build binary image by setting peaks foreground 
 * 2. Expand each peak by MaxFilter, and build Voronoi diagram, so to speak
 * 3. Shrink each peak to point by MorphologicalFilter
 */
object FuseByMorphology {
  def fuse(peaks: Array[Array[Geom.Point2d]], minDist: Double, ist: ImageStack): Array[Array[Geom.Point2d]] = {
    val ips: Array[ImageProcessor] = UtilImg.ist2ips(ist)
    assert(peaks.size == ips.size)
    (peaks zip ips) map { case (peak, ip) => fuse(peak, minDist, ip)}
  }
  
  /**
   * The early return keeps max from throwing on an empty slice.
   */
  def fuse(peaks: Array[Geom.Point2d], minDist: Double, ipOrigInt: ImageProcessor): Array[Geom.Point2d] = {
    if (peaks.size == 0) return Array[Geom.Point2d]()
    
    // The work image has the same size as the original image.
    val numX = ipOrigInt.getWidth
    val numY = ipOrigInt.getHeight
    val ipWork: ImageProcessor = Img8.mk(numX, numY) 
    
    // Dilating by radius minDist/2 merges peaks closer than about minDist into one blob, which
    // Blob2Pt shrinks to one point.
    for (peak <- peaks) { ipWork.set(peak.x, peak.y, 255) }
    
    (new IjMax(minDist/2.0)) procSliInSitu ipWork

    // On failure, show the intermediate images before rethrowing
    val ipPeak = try {
      Blob2Pt.procSli(ipWork)
    }
    catch {
      case ex: Throwable => {
        UtilImg show (ipWork, "ipWork")
        UtilImg show (ipOrigInt, "ipOrigInt")
        throw ex
      }
    }
         
    // Output is in row-major order, with values taken from the original image at the shrunk point.
    val rslt = for {
      y <- 0 until numY
      x <- 0 until numX
      if (ipPeak.get(x, y) == 255)
    } yield {
      Geom.Point2d(x, y, ipOrigInt.getf(x, y))
    }
    rslt.toArray
  }
}
