/*
 * Clusters the nonzero pixels of a dot image. DotsToAffinity first turns them into an affinity
 * matrix, then ClusterMatrixBySpectralAndKmeans labels that matrix onto an image as large as the
 * input.
 */
package lpx.ijp.plg.spectral

import ij.process.ImageProcessor
import lpx.ijp.lib.{ProcSliToSli, UtilImg}

class ClusterDotsBySpectralAndKmeans(maxNumDots: Int, scale: Double,
                                     spectralAlgorithm: Symbol, k: Int, kmeansSym: Symbol, iter: Int,
                                     diameter: Int) extends ProcSliToSli {
  def titlePostfix = mkTitle(Seq("cd", scale, spectralAlgorithm, k, kmeansStr))

  def procSliToSli(ip: ImageProcessor) = {
    val (numX, numY) = UtilImg.dim(ip)
    new ClusterMatrixBySpectralAndKmeans(spectralAlgorithm, k, kmeansSym, iter, numX, numY, diameter).procSli(
      new DotsToAffinity(maxNumDots, scale).procSliToSli(ip))
  }

  /**
   * Single-letter tag for the title. Only the names kmeans and xmeans match; any other throws a
   * MatchError when the object is built.
   */
  private val kmeansStr = kmeansSym.name match {
    case "kmeans" => "K"
    case "xmeans" => "X"
  }
}
