/*
 * Runs mean shift over the coordinates of every non-zero pixel in one image, drawing either a
 * count of converged peaks per pixel or a label image of cluster ids.
 */
package lpx.ijp.plg.mean_shift
import ij.process._
import lpx.ijp.lib.Img16
import lpx.ijp.lib.Img8
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.cluster.MeanShift

final class Scatter2d(ipSrc:ImageProcessor, radius:Double, fuse:Double) {
  private[this] val (numX,numY) = UtilImg.dim(ipSrc)
  // coordinates of all non-zero pixels
  private[this] val vectors = {
    def vectorsAt(y:Int) = for {
      x <- 0 until numX
      if (ipSrc.get(x,y) != 0)
    } yield Array[Float](x,y)
    
    (0 until numY).flatMap(vectorsAt).toArray
  }
  private[this] val meanShift = new MeanShift(vectors,radius,fuse)
  
  def mkPeakIp(trials:Int) = Img8.mkRet(ipSrc){ipDst =>
    def drawPeak(peak:Array[Float]) = {
      val x = peak(0).round
      val y = peak(1).round
      // Each converged peak adds one at its rounded position, capped at 255 so the 8-bit value
      // cannot wrap.
      ipDst.set(x,y,math.min(255, ipDst.get(x,y)+1))
    }
    val fromIdxs =
      // A positive count starts from that many pixels in random order; zero or -1 starts from
      // every pixel.
      if (trials > 0)  RngBase().randomOrder(vectors.size).take(trials)
      else Array.range(0,vectors.size)
      
    meanShift.fromIdxs(fromIdxs).foreach{drawPeak}
  }
  
  def mkClusterIp = Img16.mkRet(ipSrc){ipDst =>
    val ids = meanShift.getClusterIds
    for ((v,i) <- vectors.zipWithIndex) {
      // Index i of ids matches vectors(i), so each source pixel receives its own cluster id.
      ipDst.set(v(0).round, v(1).round, ids(i))
    }
  }
}
