/*
 * Applies a statistic to each component separately across equal-length vectors, for example the
 * mean of (1,4) and (3,8) is (2,6).
 */
package lpx.ijp.plg.clust_util

import lpx.ijp.lib.{ Median, Statistics }

class VctCombiners(vs: Array[Array[Float]]) {
  private val nVs = vs.length
  /**
   * The length is taken from the first vector, so vs must not be empty.
   */
  private val nDim = vs(0).length

  private def mapEachDim(cb: Array[Float] => Float) = {
    (0 until nDim).map{ i => cb(vs.map{_(i)}) }.toArray
  }

  def mean = mapEachDim{ _.sum / nVs }
  def sum = mapEachDim{ _.sum }
  def min = mapEachDim{ _.min }
  def max = mapEachDim{ _.max }
  def median = mapEachDim{ Median.byModifind _ }
  def mode =
    mapEachDim{ a =>
      Statistics.mode(a.map{_.toDouble}, a.length).toFloat}
  def variance =
    mapEachDim{ a =>
      Statistics.meanAndVariance(a.map{_.toDouble})._2.toFloat }
}
