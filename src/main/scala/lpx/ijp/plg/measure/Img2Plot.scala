/*
 * Builds a 1-D intensity profile of a stack along x, y or z and shows it as a plot. For each
 * position along the chosen axis, the helper functions add up pixel values over the other two
 * axes. A negative x0, y0 or z0 means that axis is summed over in full. A value of zero or more
 * fixes that axis at one coordinate.
 */
package lpx.ijp.plg.measure

import ij.ImagePlus
import ij.ImageStack
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.ProcTitlerUtil
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg

class Img2Plot(along: Symbol, x0: Int, y0: Int, z0: Int, ignoreNaN: Boolean) extends ProcNotShow {

  /**
   * With ignoreNaN, NaN pixels are dropped before adding, and a position whose pixels are all NaN
   * gives 0. Without it, a single NaN makes that position NaN.
   */
  private val sum: Array[Float] => Double = {
    if (ignoreNaN) {
      a =>
        {
          val a2 = a.filter(!_.isNaN)
          if (a2.nonEmpty) a2.sum else 0
        }
    } else {
      a => a.sum
    }
  }

  override def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit = {
    val ips = UtilImg.ist2ips(ist)
    val (nx, ny, nz) = UtilImg.dim(ips)
    // For example, with y0=5 and z0=-1, the value at x is the sum over every slice of pixel (x,
    // 5).
    def getAtX(x: Int) = {
      val hasY = y0 >= 0
      val hasZ = z0 >= 0
      if (hasY && hasZ) {
        sum(Array(ips(z0).getf(x, y0)))
      } else if (hasY) {
        sum(ips.map(_.getf(x, y0)))
      } else if (hasZ) {
        val ipsZ0 = ips(z0)
        sum(0 until ny map { y => ipsZ0.getf(x, y) } toArray)
      } else {
        sum(for (ip <- ips; y <- 0 until ny) yield ip.getf(x, y))
      }
    }
    def getAtY(y: Int) = {
      val hasZ = z0 >= 0
      val hasX = x0 >= 0
      if (hasZ && hasX) {
        sum(Array(ips(z0).getf(x0, y)))
      } else if (hasZ) {
        val ipsZ0 = ips(z0)
        sum(0 until nx map { x => ipsZ0.getf(x, y) } toArray)
      } else if (hasX) {
        sum(ips.map(_.getf(x0, y)))
      } else {
        sum(for (ip <- ips; x <- 0 until nx) yield ip.getf(x, y))
      }
    }
    // When both x0 and y0 are negative, the value is the sum of the whole slice z.
    def getAtZ(z: Int) = {
      val hasX = x0 >= 0
      val hasY = y0 >= 0
      if (hasX && hasY) {
        sum(Array(ips(z).getf(x0, y0)))
      } else if (hasX) {
        val ipsZ = ips(z)
        sum(0 until ny map { y => ipsZ.getf(x0, y) } toArray)
      } else if (hasY) {
        val ipsZ = ips(z)
        sum(0 until nx map { x => ipsZ.getf(x, y0) } toArray)
      } else {
        sum((for (x <- 0 until nx; y <- 0 until ny) yield ips(z).getf(x, y)).toArray)
      }
    }

    // Any coordinate for the plotted axis itself is ignored here, because the whole axis is walked
    // from 0.
    val seq = along match {
      case 'x => 0 until nx map getAtX
      case 'y => 0 until ny map getAtY
      case 'z => 0 until nz map getAtZ
    }
    UtilIj.plot1d(
      ProcTitlerUtil(imp, "img2plot", along, x0, y0, z0),
      along.toString.drop(1), "intensity", seq.toArray
    ).show
  }

}
