/*
 * Treats each pixel's values down the stack as one vector, clusters all pixel vectors with mean
 * shift and returns a single float slice of cluster ids.
 */
package lpx.ijp.plg.mean_shift
import ij._
import ij.process._
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.cluster.MeanShift

final class VectorIn2dProc(radius:Double, fuse:Double) 
extends ProcStk {
  def titlePostfix: String = mkTitle("ms",radius,fuse)

  def procStk(ist: ImageStack): ImageStack = {
    val (numX,numY,numZ) = UtilImg.dim(ist)
    val input = Array.ofDim[Float](numX*numY,numZ)
    val ips = UtilImg.ist2ips(ist)
    for {
      (vector,i) <- input.zipWithIndex
      (ip,z) <- ips.zipWithIndex
    } vector(z) = ip.getf(i)
    
    val clusterIds = new MeanShift(input,radius,fuse).getClusterIds
    val ipDst = ImgF.mkRet(numX,numY) {ipDst =>
      for (i <- 0 until numX*numY) ipDst.setf(i,clusterIds(i))
    }
    UtilImg.ip2ist(ipDst)
  }
}
