/*
 * Plug-in entry that declares the dialog parameters, passes them to input in dialog order, and
 * builds the processor picked by mode from their values. The sep and rem entries only carry labels
 * and notes. Which parameters a mode reads is fixed by its constructor call in the match.
 */
package lpx.ijp.plg.spectral

import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  private val mode = arg("mode", Seq('clusterFromDots, 'clusterFromMatrix, 'dotsToAffinity, 'dotsToDist, 'distToAffinity, 'drawGraph, 'cutLinks))
  private val sep1 = arg("-- dotsTo*/clusterFromDots --")
  private val maxNumDots = arg("maxNumDots", 1000)
  private val sep2 = arg("-- *affinity/clusterFromDots --")
  /**
   * Default -7 selects local scaling from each dot's neighbor distances in DistToAffinity; a
   * positive value is a fixed Gaussian width.
   */
  private val scale = arg("scale", -7.0)
  private val rem1 = arg(" s < 0: local-scaling (s-th neighbor), s > 0: exp(-d^2 / s^2)")
  private val sep3 = arg("-- cluster* --")
  private val spctAlg = arg("spectralAlgorithm", Seq('njw, 'meilaShi))
  /**
   * Default -10 leaves the choice of k to the eigen solver, with 10 as the upper bound.
   */
  private val k = arg("k", -10)
  private val rem2 = arg(" k < 0: determine by eigengap until -k")
  private val kmeans = arg("kmeans", Seq('kmeans, 'xmeans))
  private val iter = arg("iter(kmeans)", 4)
  private val diameter = arg("diameter", 8)
  private val rem3 = arg(" diameter < 0: 1*1 pixel")
  private val sep4 = arg("-- clusterBy*/drawGraph --")
  private val dstX = arg("dstX", -1)
  private val dstY = arg("dstY", -1)
  private val sep5 = arg("-- cutLinks --")
  /**
   * Default 0.5 keeps half the links in CutLinks.
   */
  private val wantNum = arg("wantNum", 0.5)
  private val rem4 = arg(" -100 -> 100, 0.5 -> cur * 0.5")

  def config(argStr: String) = runWithGray(_ => {
    input(mode,
      sep1, maxNumDots,
      sep2, scale,
      rem1,
      sep3, spctAlg, k,
      rem2, kmeans, iter, diameter,
      rem3,
      sep4, dstX, dstY,
      sep5, wantNum,
      rem4,
      sep0,
      overwrite)
    mode.getSym.name match {
      case "clusterFromDots" => new ClusterDotsBySpectralAndKmeans(maxNumDots(), scale(),
        spctAlg.getSym, k(), kmeans.getSym, iter(), diameter())
      case "clusterFromMatrix" => new ClusterMatrixBySpectralAndKmeans(spctAlg.getSym,
        k(), kmeans.getSym, iter(), dstX(), dstY(), diameter())
      case "dotsToAffinity" => new DotsToAffinity(maxNumDots(), scale())
      case "dotsToDist" => new DotsToDist(maxNumDots())
      case "distToAffinity" => new DistToAffinity(scale())
      case "drawGraph" => new DrawGraph(dstX(), dstY())
      case "cutLinks" => new CutLinks(wantNum())
    }
  })
}
