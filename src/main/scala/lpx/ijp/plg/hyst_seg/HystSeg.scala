/*
 * Marks with 255 every 8-connected region of non-zero low-image pixels that holds at least one
 * non-zero high-image pixel. The class pairs each processed slice with the same-index slice of a
 * second stack, and a flag decides which of the two supplies the seeds.
 */
package lpx.ijp.plg.hyst_seg

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ProcConvUseZ
import lpx.ijp.lib.UtilImg

final class HystSeg(istBin2: ImageStack, bin2isHi: Boolean) extends ProcConvUseZ {
  override def titlePostfix: String = super.mkTitle("hs")

  /**
   * The second stack is split into processors once, so each slice call only indexes into it by z.
   */
  private[this] val ipsBin2 = UtilImg ist2ips istBin2
  override def procSliWithZ(ipBin1: ImageProcessor, z: Int): ImageProcessor = {
    val ipBin2 = ipsBin2(z)
    // With bin2isHi true, the second stack gives the seeds and the processed slice bounds the
    // growth; with it false, the roles swap.
    val (ipHi, ipLo) = if (bin2isHi) (ipBin2, ipBin1) else (ipBin1, ipBin2)
    HystSeg(ipHi, ipLo)
  }
}

object HystSeg {

  import lpx.ijp.lib.UtilImg._

  // grows 8-connected regions of non-zero ipLo pixels from seeds that are non-zero in ipHi
  def apply(ipHi: ImageProcessor, ipLo: ImageProcessor): ImageProcessor =
    Img8.mkRet(ipHi, { ipDst: ImageProcessor =>

      val (numX, numY) = dim(ipHi)

      def fillFromSeed(seedX: Int, seedY: Int): Unit = {
        import scala.collection.mutable.Queue
        // This is a breadth-first flood fill, and a pixel can be queued several times by different
        // neighbours.
        val que = Queue[(Int, Int)]()
        def addXyToQue(x: Int, y: Int): Unit = {
          que += Tuple2(x, y)
        }
        addXyToQue(seedX, seedY)
        while (que.nonEmpty) {
          val (x, y) = que.dequeue
          // Re-queued pixels already at 255 are skipped here, so each pixel is filled once and the
          // loop ends; a seed that is zero in ipLo fills nothing.
          if (ipDst.get(x, y) != 255 && ipLo.getf(x, y) != 0) {
            ipDst.set(x, y, 255)
            // Each neighbour is queued only when it lies inside the image, so get and set never go
            // out of bounds.
            if (x - 1 >= 0) {
              if (y - 1 >= 0) addXyToQue(x - 1, y - 1)
              addXyToQue(x - 1, y)
              if (y + 1 < numY) addXyToQue(x - 1, y + 1)
            }
            if (x + 1 < numX) {
              if (y - 1 >= 0) addXyToQue(x + 1, y - 1)
              addXyToQue(x + 1, y)
              if (y + 1 < numY) addXyToQue(x + 1, y + 1)
            }
            if (y - 1 >= 0) addXyToQue(x, y - 1)
            if (y + 1 < numY) addXyToQue(x, y + 1)
          }
        }
      }

      for (y <- 0 until numY; x <- 0 until numX) {
        // A seed already inside a filled region is skipped, so each region is flooded from only
        // its first seed in row-major order.
        if (ipDst.get(x, y) == 0 && ipHi.getf(x, y) != 0f)
          fillFromSeed(x, y)
      }

    })
}
