/*
 * Labels a stack by region growing. Each unlabelled pixel, taken row by row, seeds a region that
 * spreads through four-way neighbours while the mixed-in isMerge accepts them. isNear gives the
 * criteria their distance test, and procStkVct returns a float image of region ids.
 */
package lpx.ijp.plg.round_vct

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgF, UtilImg}
import lpx.ijp.plg.clust_util.Common
import scala.collection.mutable

abstract class RoundVct(dimType: Symbol, dist: Float, nameBase: String) extends ProcStkDimTypeBase(dimType) {
  final def titlePostfix: String = mkTitle("rv", dist, nameBase)

  private val distSq = dist * dist

  /**
   * Near means the squared distance is at most dist squared, and the loop stops once the partial
   * sum passes it. For dist 10, (0,0) against (6,8) sums 36 then 100, which is not above 100, so
   * the result is true. zip compares only up to the shorter length.
   */
  final def isNear(v1: Array[Float], v2: Array[Float]): Boolean = {
    var acc = 0f
    v1.zip(v2).foreach { case (e1, e2) =>
      val d = e1 - e2
      if (d != 0f) {
        acc += d * d
        if (acc > distSq) {
          return false
        }
      }
    }
    true
  }

  def isMerge(first: Array[Float], nei: Array[Float], accV: Array[Float], accNum: Int, tgt: Array[Float]): Boolean

  final def procStkVct(ist: ImageStack) = {
    val ips = UtilImg.ist2ips(ist)
    val (numX, numY, numZ) = UtilImg.dim(ist)

    // global data to avoid re-visit
    val arrPixId: Array[Array[Int]] = Array.fill(numY, numX)(-1)

    // Vectors are read as arrV(y)(x)(z), with z below numZ.
    val arrV = Common.ips2yxzArr(ips)
    // neighbors to be visited: (x0, y0, x1, y1), where (x1, y1) is reached from (x0, y0)
    val stk = new mutable.ArrayStack[(Int, Int, Int, Int)]
    (0 until numY).foreach { sy =>
      val arrPixId_sy: Array[Int] = arrPixId(sy)
      val arrV_sy = arrV(sy)
      (0 until numX).foreach { sx =>
        if (arrPixId_sy(sx) == -1) {
          // The id is the seed's row-major index, so it is unique and never -1; seed (3,2) in a
          // 10-wide image gets 23.
          val pixId = sy * numX + sx
          var accNum = 1
          var accV: Array[Float] = null

          val vSeed = arrV_sy(sx)

          // The seed is labelled before its neighbours are pushed, so no path can reach it again.
          arrPixId_sy(sx) = pixId
          stk.push((sx, sy, sx + 1, sy))
          stk.push((sx, sy, sx, sy + 1))
          stk.push((sx, sy, sx - 1, sy))
          stk.push((sx, sy, sx, sy - 1))
          // Cloned so the running sum never writes into the image's vectors.
          accV = vSeed.clone()
          while (stk.nonEmpty) {
            val (x0, y0, x1, y1) = stk.pop()
            // A neighbour rejected here stays -1, so it can later join another region or seed its
            // own.
            if (x1 >= 0 && x1 < numX && y1 >= 0 && y1 < numY && arrPixId(y1)(x1) == -1) {
              val newV = arrV(y1)(x1)
              val isMerge = this.isMerge(vSeed, arrV(y0)(x0), accV, accNum, newV)
              if (isMerge) {
                arrPixId(y1)(x1) = pixId
                // Count and sum are updated before the neighbours are pushed, so later tests see
                // the grown region.
                accNum += 1
                var z = 0
                while (z < numZ) {
                  accV(z) = accV(z) + newV(z)
                  z += 1
                }
                stk.push((x1, y1, x1 + 1, y1))
                stk.push((x1, y1, x1, y1 + 1))
                stk.push((x1, y1, x1 - 1, y1))
                stk.push((x1, y1, x1, y1 - 1))
              }
            }
          }
        }
      }
    }
    // Each label is written as a float into the image ImgF.mkRet builds from the first processor.
    ImgF.mkRet(ips(0)) { ipPixId: ImageProcessor =>
      (0 until numY).foreach { y =>
        val arrPixId_y = arrPixId(y)
        (0 until numX).foreach { x =>
          ipPixId.setf(x, y, arrPixId_y(x))
        }
      }
    }
  }
}
