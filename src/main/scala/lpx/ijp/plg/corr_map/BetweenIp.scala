/*
 * Contract for a window measure: read both images over the inclusive rectangle and return one
 * value.
 */
package lpx.ijp.plg.corr_map

import ij.process.ImageProcessor

private trait BetweenIp {
  def apply(ipA: ImageProcessor, ipB: ImageProcessor, x0: Int, y0: Int, x1: Int, y1: Int): Double
}
