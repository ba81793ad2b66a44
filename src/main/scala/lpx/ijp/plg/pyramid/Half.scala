/*
 * Builds a mean pyramid by averaging 2×2 blocks, with sizes halved and rounded down, and packs all
 * levels into one composite image. Level 0 sits on the left, and each smaller level goes to the
 * right of or below the previous one. The overlay path recovers the original size from the
 * composite width, crops each level back out and enlarges it to that size. Each input slice
 * becomes a stack with one image per level, and the stacks are handed to StkJoin with 'z.
 */
package lpx.ijp.plg.pyramid

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.plg.stk_join.StkJoin

object Half {
  private def half(n: Int) = n / 2

  /**
   * Reverses the composite width numX + numX/2: an original width of 11 gives 16, and 2*16/3 +
   * 16%3 = 10 + 1 = 11.
   */
  private def getOrgXy(ip: ImageProcessor) = {
    val (x, y) = UtilImg.dim(ip)
    (2 * x / 3 + x % 3, y)
  }

  // == Decomp ===============================================================

  // halfDecomp の ImageStack に対する処理
  def procStkDecomp(ist: ImageStack, wantLv: Int): (ImageStack, Int) = {
    val (numX, numY, _) = UtilImg.dim(ist)
    val (xs, ys) = Common.mkShrinkSeriesNumXy(wantLv, numX, numY, half)
    val lv = xs.length - 1
    require(lv >= 1, "image too small")
    (UtilImg.ist2ist(ist, procSliDecomp(_, lv, xs, ys)), lv)
  }

  // halfDecomp の ImageProcessor に対する処理
  private def procSliDecomp(ip: ImageProcessor, lv: Int, l2nxs: Array[Int], l2nys: Array[Int]) = {
    val (numX, numY) = UtilImg.dim(ip)
    // The canvas is level 0 plus the width of level 1, and the smaller levels fit beside level 0;
    // the height stays numY.
    ImgF.mkRet(numX + l2nxs(1), numY) { ipDst =>
      // 0階層は確定
      for (y <- 0 until numY; x <- 0 until numX) ipDst.setf(x, y, ip.getf(x, y))

      var preX = 0
      var preY = 0
      for (i <- 1 to lv) {
        // Odd levels go to the right of the previous level and even levels go below it: for 10×6,
        // level 1 sits at (10,0) and level 2 at (10,3).
        val (newX, newY) =
          if (i % 2 == 1) (preX + l2nxs(i - 1), preY)
          else (preX, preY + l2nys(i - 1))
        for (y <- 0 until l2nys(i); x <- 0 until l2nxs(i)) {
          // This reads the previous level back out of ipDst itself, so the levels must be written
          // in increasing order.
          val acc = ipDst.getf(preX + 2 * x, preY + 2 * y) +
            ipDst.getf(preX + 2 * x + 1, preY + 2 * y) +
            ipDst.getf(preX + 2 * x, preY + 2 * y + 1) +
            ipDst.getf(preX + 2 * x + 1, preY + 2 * y + 1)
          ipDst.setf(newX + x, newY + y, acc / 4f)
        }
        preX = newX; preY = newY
      }
    }
  }

  // == Overlay ==============================================================

  // halfOverlay の ImageStack に対する処理
  def procStkOverlay(ist: ImageStack, wantLv: Int, fill: Boolean): ImageStack = {
    val (numX, numY, _) = UtilImg.dim(ist)
    val (dispX, dispY) = getOrgXy(ist.getProcessor(1))
    val (xs, ys) = Common.mkShrinkSeriesNumXy(wantLv, dispX, dispY, half)
    val lv = xs.length - 1
    require(lv >= 1, "image too small")
    val ists = new Array[ImageStack](ist.getSize)
    UtilImg.iterIstZ(ist) { (ip, z) => ists(z) = procSliOverlay(ip, lv, fill, xs, ys) }

    StkJoin.procStks(ists, 'z)
  }

  // halfOverlay の ImageProcessor に対する処理
  private def procSliOverlay(
    ip:           ImageProcessor, lv: Int, fill: Boolean,
    l2nxs: Array[Int], l2nys: Array[Int]
  ) = {
    val (orgX, orgY) = getOrgXy(ip)

    var cx, cy = 0
    var ratio = 1
    UtilImg.ips2ist((0 to lv).map { k =>
      val (sizeX, sizeY) = (l2nxs(k), l2nys(k))
      val dst = ImgF.mkRet(orgX, orgY) { ipDst =>
        val ipCrop = ImgA.crop(ip, cx, cy, sizeX, sizeY, false)
        val (numX, numY) = UtilImg.dim(ipCrop)
        for (y <- 0 until numY; x <- 0 until numX) {
          val v = ipCrop.getf(x, y)
          val (dstX0, dstY0) = (x * ratio, y * ratio)
          if (fill) {
            for (dx <- 0 until ratio; dy <- 0 until ratio)
              ipDst.setf(dstX0 + dx, dstY0 + dy, v)
          } else {
            // Point mode writes each value only at the centre of its block; for k=2, ratio is 4,
            // so pixel (1,1) lands at (6,6).
            ipDst.setf(dstX0 + ratio / 2, dstY0 + ratio / 2, v)
          }
        }
      }
      // Moves the crop origin right and down in the same order that procSliDecomp placed the
      // levels, and ratio = 2^k scales level k back up to full size.
      if (k % 2 == 1) cy += sizeY else cx += sizeX
      ratio *= 2
      dst
    }.toArray)
  }
}
