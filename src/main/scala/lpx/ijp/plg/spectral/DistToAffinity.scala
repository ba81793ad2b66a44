/*
 * Converts a distance-matrix image into Gaussian affinities. Only the square matrix part is
 * rewritten, so the coordinate columns keep what the duplicate holds.
 */
package lpx.ijp.plg.spectral

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgF, ProcConv, UtilImg}

class DistToAffinity(scale: Double)
  extends ProcConv {
  def titlePostfix = mkTitle(Seq("dist2affinity", scale))

  private def getAffinityFunc(matIp: MatrixByIp): (Int, Int) => Double = {
    if (scale < 0) {
      // Local scaling: each dot's sigma is the value at index kth among its sorted distances to
      // the other dots, so scale -7 picks the eighth-smallest. The require keeps that index below
      // the nSamples - 1 distances available.
      val kth = math.round(math.abs(scale)).toInt
      val nSamples = matIp.matrixDim
      require(nSamples - 1 > kth, "-scale(=kth) too large")
      val ip = matIp.ip
      val idx2sigma = (for (i <- 0 until nSamples) yield {
        val acc = (for (j <- 0 until nSamples if i != j) yield ip.getf(i, j)).toArray
        acc.sorted.apply(kth)
      }).toArray
      // affinity func
      (i, j) => {
        val sigmaI = idx2sigma(i)
        val sigmaJ = idx2sigma(j)
        val dist = ip.getf(i, j)
        // Distance 2 with both sigmas 2 gives exp(-1), about 0.37.
        math.exp(-(dist * dist) / (sigmaI * sigmaJ))
      }
    } else {
      // Fixed width: a distance equal to scale gives exp(-1).
      val perSdSq = 1.0 / (scale * scale)
      // affinity func
      (i, j) => {
        val dist = matIp.ip.getf(i, j)
        math.exp(-(dist * dist) * perSdSq)
      }
    }
  }

  def procSli(ip: ImageProcessor) = {
    ImgF.dupRet(ip, false)(ipDst => {
      val matIp = new MatrixByIp(ip)
      val affinity = getAffinityFunc(matIp)
      val (numX, numY) = UtilImg.dim(ip)
      require(numX >= numY, "numX must be >= numY")
      for (y <- 0 until numY) {
        // The diagonal distance is 0, so it becomes 1; each off-diagonal pair is computed once and
        // mirrored.
        ipDst.setf(y, y, affinity(y, y).toFloat)
        // only the matrix part: the two columns after it hold the dot coordinates
        for (x <- y + 1 until numY) {
          val a = affinity(x, y).toFloat
          ipDst.setf(x, y, a)
          ipDst.setf(y, x, a)
        }
      }
    })
  }
}
