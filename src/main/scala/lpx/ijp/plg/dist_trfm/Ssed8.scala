/*
 * Gives each nonzero pixel the squared Euclidean distance to its nearest zero pixel by passing
 * nearest-zero offsets between 8-neighbours. ipX and ipY carry each pixel's offset vector and
 * ipDst, the returned image, its squared length; a top-down pass, a bottom-up pass and a
 * right-to-left pass each update pixels from neighbours already visited. With negToo the
 * background's distances are merged in as negatives.
 */
package lpx.ijp.plg.dist_trfm

import ij.process.ImageProcessor
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg

class Ssed8(negToo: Boolean) extends ProcConv with DistTrfmBase {
  override def titlePostfix = mkTitle("ssed", negToo)
  override def procSli(ip: ImageProcessor) = {
    if (negToo) {
      val ipB = Common.get01(ip, true)
      ipB.dilate()
      Common.mergeToFirstInSitu(
        this.procSliWhiteBlob(Common.get01(ip, false)),
        this.procSliWhiteBlob(ipB),
        ip)
    } else {
      this.procSliWhiteBlob(Common.get01(ip, false))
    }
  }
  override def procSliWhiteBlob(ip: ImageProcessor) =
    ImgF.mkRet(ip)(ipDst => {
      // Marks a zero pixel as its own nearest zero: offset and squared distance all 0.
      def set0(x: Int, y: Int, numX: Int,
        ipX: ImageProcessor, ipY: ImageProcessor, ipDst: ImageProcessor) {
        val i = y * numX + x
        ipX.setf(i, 0)
        ipY.setf(i, 0)
        ipDst.setf(i, 0)
      }
      // takes the neighbour's nearest-zero offset if it gives a shorter distance
      def update(x: Int, y: Int, dx: Int, dy: Int, numX: Int,
        ipX: ImageProcessor, ipY: ImageProcessor, ipDst: ImageProcessor) {
        val i = y * numX + x
        // Callers pass only offsets that stay inside the image, which is why edge rows and columns
        // get reduced neighbour sets.
        val n = i + dy * numX + dx
        // Example: dx = -1, dy = 0, ipX(n) = -2 gives dd = 4 + 0 + 1 = 5, from 4 to 9.
        val dd = 2 * (dx * ipX.getf(n) + dy * ipY.getf(n)) + dx.abs + dy.abs
        val v = ipDst.getf(n) + dd
        // Only a strictly smaller value replaces the current one, so among equal candidates the
        // earlier update wins.
        if (v < ipDst.getf(i)) {
          ipX.setf(i, ipX.getf(n) + dx)
          ipY.setf(i, ipY.getf(n) + dy)
          ipDst.setf(i, v)
        }
      }
      val (w, h) = UtilImg.dim(ip)
      val maxDist = w * h
      // Scala runs ImgF.mk once per name here, so ipX and ipY are separate images.
      val ipX, ipY = ImgF.mk(ip)
      // Every squared distance is raised by w*h, which a nonzero pixel keeps until a neighbour
      // offers less.
      ipDst.add(maxDist)
      // --- dt propagation ---
      if (ip.get(0, 0) == 0) set0(0, 0, w, ipX, ipY, ipDst)
      else ipDst.setf(0, 0, maxDist)
      for (x <- 1 until w) {
        ip.get(x, 0) match {
          case 0 => set0(x, 0, w, ipX, ipY, ipDst)
          case _ => update(x, 0, -1, 0, w, ipX, ipY, ipDst)
        }
      }
      // Each later row reads only the row above and its left neighbour; column 0 lacks left
      // neighbours and the last column an upper-right one.
      for (y <- 1 until h) {
        ip.get(0, y) match {
          case 0 => set0(0, y, w, ipX, ipY, ipDst)
          case _ =>
            update(0, y, 0, -1, w, ipX, ipY, ipDst)
            update(0, y, 1, -1, w, ipX, ipY, ipDst)
        }
        for (x <- 1 until (w - 1)) {
          ip.get(x, y) match {
            case 0 => set0(x, y, w, ipX, ipY, ipDst)
            case _ =>
              update(x, y, -1, 0, w, ipX, ipY, ipDst)
              update(x, y, -1, -1, w, ipX, ipY, ipDst)
              update(x, y, 0, -1, w, ipX, ipY, ipDst)
              update(x, y, 1, -1, w, ipX, ipY, ipDst)
          }
        }
        ip.get(w - 1, y) match {
          case 0 => set0(w - 1, y, w, ipX, ipY, ipDst)
          case _ =>
            update(w - 1, y, -1, 0, w, ipX, ipY, ipDst)
            update(w - 1, y, -1, -1, w, ipX, ipY, ipDst)
            update(w - 1, y, 0, -1, w, ipX, ipY, ipDst)
        }
      }

      // --- dt propagation backward ---
      for (y <- h - 2 to 0 by -1) {
        update(0, y, 0, 1, w, ipX, ipY, ipDst)
        update(0, y, 1, 1, w, ipX, ipY, ipDst)
        for (x <- 1 until (w - 1)) {
          update(x, y, -1, 0, w, ipX, ipY, ipDst)
          update(x, y, -1, 1, w, ipX, ipY, ipDst)
          update(x, y, 0, 1, w, ipX, ipY, ipDst)
          update(x, y, 1, 1, w, ipX, ipY, ipDst)
        }
        update(w - 1, y, -1, 0, w, ipX, ipY, ipDst)
        update(w - 1, y, -1, 1, w, ipX, ipY, ipDst)
        update(w - 1, y, 0, 1, w, ipX, ipY, ipDst)
      }
      // A right-to-left sweep then reads the direct right neighbour, which no earlier pass reads.
      for (x <- w - 2 to 0 by -1) {
        update(x, 0, 1, 1, w, ipX, ipY, ipDst)
        update(x, 0, 1, 0, w, ipX, ipY, ipDst)
      }
      for (y <- 1 until (h - 1)) {
        for (x <- w - 2 to 0 by -1) {
          update(x, y, 1, 1, w, ipX, ipY, ipDst)
          update(x, y, 1, 0, w, ipX, ipY, ipDst)
          update(x, y, 1, -1, w, ipX, ipY, ipDst)
        }
      }
      for (x <- w - 2 to 0 by -1) {
        update(x, h - 1, 1, 0, w, ipX, ipY, ipDst)
        update(x, h - 1, 1, -1, w, ipX, ipY, ipDst)
      }
    })
}
