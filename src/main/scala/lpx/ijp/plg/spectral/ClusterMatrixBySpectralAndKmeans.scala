/*
 * Turns an affinity-matrix image into cluster labels painted at each dot's position. The matrix
 * goes through the spectral embedding named by spectralAlgorithm, and k-means or x-means clusters
 * the resulting row vectors. The label of dot i is then drawn at pts(i).
 */
package lpx.ijp.plg.spectral

import cern.colt.matrix.DoubleMatrix2D
import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgF, ProcConvNotParallel}
import lpx.ijp.lib.cluster.KmeansSimpleIter
import lpx.ijp.lib.cluster.Xmeans

class ClusterMatrixBySpectralAndKmeans(spectralAlgorithm: Symbol, kGiven: Int, kmeansSym: Symbol, iter: Int,
                                       givenX: Int, givenY: Int, diameter: Int) extends ProcConvNotParallel {
  def titlePostfix = mkTitle(Seq(spectralAlgorithm, kGiven, kmeansStr))

  def procSli(ip: ImageProcessor) = {
    val matIp = new MatrixByIp(ip)
    ImgF.mkRet(matIp.getDstXy(givenX, givenY))(ipDst => {
      // The diagonal is zeroed before embedding. Vector i comes from matrix row i, so assign(i)
      // lines up with pts(i) below.
      val (vcts, k) = matIpToVcts(kGiven, matIp.toMatrix(true))
      val assign = kmeansSym.name match {
        case "kmeans" =>
          KmeansSimpleIter.proc(vcts, k, iter)._1
        case "xmeans" =>
          new Xmeans(vcts).proc(2, k)._1
      }

      val pts = matIp.pts
      if (diameter >= 1) {
        for (((x, y), i) <- pts.zipWithIndex) {
          // Labels are shifted by one, so cluster 0 is painted as 1. With diameter 8 the oval
          // spans x-4 to x+3, and later dots overwrite overlapping earlier ones.
          ipDst.setValue(assign(i) + 1.0f)
          ipDst.fillOval(x - diameter / 2, y - diameter / 2, diameter, diameter)
        }
      } else {
        for (((x, y), i) <- pts.zipWithIndex) {
          ipDst.setf(x, y, assign(i) + 1.0f)
        }
      }
    })
  }

  private val kmeansStr = kmeansSym.name match {
    case "kmeans" => "K"
    case "xmeans" => "X"
  }

  private val matIpToVcts: (Int, DoubleMatrix2D) => (Array[Array[Float]], Int) = spectralAlgorithm.name match {
    case "njw" => (k: Int, mat: DoubleMatrix2D) =>
      (new NgJordanWeiss(mat)).toVectorsAndK(k)
    case "meilaShi" => (k: Int, mat: DoubleMatrix2D) =>
      (new MeilaShi(mat)).toVectorsAndK(kGiven)
  }
}
