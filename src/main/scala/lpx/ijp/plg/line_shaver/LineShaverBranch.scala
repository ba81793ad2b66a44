/*
 * Writes into a 16-bit image, at each base pixel, how many hairs end there. It does this by
 * grouping the traced hairs by their base coordinates.
 */
package lpx.ijp.plg.line_shaver

import scala.collection.mutable.Queue

import ij.process.ImageProcessor
import lpx.ijp.lib.Util
import lpx.ijp.lib.Util.{Acc, Acc2}
import lpx.ijp.lib.Img16

object LineShaverBranch extends LineShaverBase {

  override def titlePostfix = mkTitle("lsb")

  override def procSli(ip: ImageProcessor) = {
    Img16.mkRet(ip) { ipDst =>
      hairs2branchs(getHairs(ip))
        .foreach(br => ipDst.set(br.baseX, br.baseY, br.size))
    }
  }

  /**
   * Hairs with equal base tuples share one queue, giving one Branch per distinct base.
   */
  private def hairs2branchs(hairs: Array[Hair]) = {
    val hash = Util.accMap { acc: Acc2[(Int, Int), Hair] =>
      for (hair <- hairs) {
        acc.getOrElseUpdate(hair.base, Queue()) += hair
      }
    }.map(pair => pair._1 -> pair._2.toArray).toMap
    hash.toArray.map { case ((k1, k2), v) => Branch(k1, k2, v) }
  }

}
