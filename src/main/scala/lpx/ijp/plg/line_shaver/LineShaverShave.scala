/*
 * Repeatedly removes short hairs from a copy of the image. Each pass traces hairs in the copy,
 * keeps those no longer than length, and groups them by blob id read from the original image. It
 * then clears one shortest hair per blob. Passes repeat until no hair qualifies, so hairs that
 * appear after a removal are also caught.
 */
package lpx.ijp.plg.line_shaver

import scala.collection.mutable.Queue

import ij.process.ImageProcessor
import lpx.ijp.lib.Util
import lpx.ijp.lib.Util.{Acc, Acc2}
import lpx.ijp.plg.bin_pix_spec.IpPixSpec
import lpx.ijp.lib.ImgA
import lpx.ijp.lib.rng.RngBase

class LineShaverShave(length: Int) extends LineShaverBase {

  override def titlePostfix = mkTitle("lss", length)

  override def procSli(ip: ImageProcessor) = {
    ImgA.dupRet(ip, false) { ipDst =>
      // The fixed seed makes tie-breaking the same on every run.
      val rnd = RngBase(1L)
      // blob sign temp ip
      val ps = new IpPixSpec(ip, true)
      Util.breakable { break =>
        while (true) {
          val blobs = hairs2blobHairs(getHairs(ipDst)
            .filter(_.size <= length), ps)
          if (!blobs.isEmpty) {
            blobs.foreach { b =>
              for ((x, y) <- b.getShortHair(rnd).trace)
                ipDst.set(x, y, 0)
            }
          } else break()
        }
      }
    }
  }

  private def hairs2blobHairs(hairs: Array[Hair], ps: IpPixSpec) = {
    val hash = Util.accMap { acc: Acc2[Int, Hair] =>
      for (hair <- hairs) {
        acc.getOrElseUpdate(ps.ipBlobId.get(hair.baseX, hair.baseY), Queue()) += hair
      }
    }.map(pair => pair._1 -> pair._2.toArray).toMap
    hash.toArray.map { case (k, v) => new BlobHairs(k, v) }
  }

}
