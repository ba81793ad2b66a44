/*
 * Builds a Laplacian pyramid: each level is blurred with a 5-tap kernel and subsampled, and the
 * level keeps its difference from a nearest-neighbour enlargement of that blur. Decomposition
 * packs the differences and the final blur into one composite image, using the same right/below
 * layout as Half. Overlay crops the levels back out and optionally enlarges them for each slice.
 * Reconstruction adds the levels back together, from the coarsest to the finest. Sizes are halved
 * and rounded up, so odd sizes keep their last pixel.
 */
package lpx.ijp.plg.pyramid

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.plg.stk_join.StkJoin

object Lapl {
  /**
   * Halves and rounds up (5→3→2→1), but maps 1 to 0 so that the level search in Common ends.
   */
  private def shrink(n: Int) = if (n == 1) 0 else n / 2 + n % 2

  /**
   * The composite width is numX plus ceil(numX/2); for example, 11 gives 17, and 17*2/3 = 11.
   */
  private def getOrgXy(ip: ImageProcessor) = {
    val (x, y) = UtilImg.dim(ip)
    (x * 2 / 3, y)
  }

  // == Decomp ===============================================================

  // laplDecomp の ImageStack に対する処理
  def procStkDecomp(
    ist: ImageStack, wantLv: Int, laplA: Double
  ): (ImageStack, Int) = {
    val (numX, numY, _) = UtilImg.dim(ist)
    val (xs, ys) = Common.mkShrinkSeriesNumXy(wantLv, numX, numY, shrink)
    val lv = xs.length - 1
    require(lv >= 1, "image too small")
    (UtilImg.ist2ist(ist, procSliDecomp(_, lv, laplA, xs, ys)), lv)
  }

  // ぼかして縮小した画像と、元画像との差分画像を求める
  private def getBlurAndDiff(ip: ImageProcessor, laplA: Double): (ImageProcessor, ImageProcessor) = {
    val (numX, numY) = UtilImg.dim(ip)
    val (shrinkNumX, shrinkNumY) = (shrink(numX), shrink(numY))
    // The weights w2, w1, w0, w1, w2 add up to 1 for any laplA; laplA = 0.4 gives 0.05, 0.25, 0.4,
    // 0.25, 0.05.
    val (w0, w1, w2) = (laplA.toFloat, 0.25f, (0.25 - laplA / 2.0).toFloat)
    // The 5 taps need a border of two pixels; mirroring is used only when both sides are longer
    // than 2 pixels, and wrap-around is used otherwise.
    val ipPad = if (numX > 2 && numY > 2) ImgPad.Mirror.procSli(ip, 2) else ImgPad.Loop.procSli(ip, 2)
    // The horizontal pass is centred on even columns and keeps all padded rows for the vertical
    // pass; the +2 in each index steps past the border.
    val ipX = ImgF.mkRet(shrinkNumX, numY + 4) { ipTmp =>
      val (nX, nY) = UtilImg.dim(ipTmp)
      for (y <- 0 until nY; x <- 0 until nX) {
        val cx = 2 * x
        val acc =
          ipPad.getf(cx - 2 + 2, y) * w2 + ipPad.getf(cx - 1 + 2, y) * w1 +
            ipPad.getf(cx + 2, y) * w0 + ipPad.getf(cx + 1 + 2, y) * w1 +
            ipPad.getf(cx + 2 + 2, y) * w2
        ipTmp.setf(x, y, acc)
      }
    }
    val ipBlur =
      ImgF.mkRet(shrinkNumX, shrinkNumY) { ipTmp =>
        val (nX, nY) = UtilImg.dim(ipTmp)
        for (y <- 0 until nY; x <- 0 until nX) {
          val cy = 2 * y
          val acc =
            ipX.getf(x, cy - 2 + 2) * w2 + ipX.getf(x, cy - 1 + 2) * w1 +
              ipX.getf(x, cy + 2) * w0 + ipX.getf(x, cy + 1 + 2) * w1 +
              ipX.getf(x, cy + 2 + 2) * w2
          ipTmp.setf(x, y, acc)
        }
      }
    val ipDiff = ImgF.mkRet(numX, numY) { ipTmp =>
      val (nX, nY) = UtilImg.dim(ipTmp)
      for (y <- 0 until nY; x <- 0 until nX)
        // Each blurred pixel stands for a 2×2 block, so the diff subtracts blur(x/2, y/2), and
        // reconstruction adds exactly that value back.
        ipTmp.setf(x, y, ip.getf(x, y) - ipBlur.getf(x / 2, y / 2))
    }

    (ipBlur, ipDiff)
  }

  /**
   * Returns lv difference images from fine to coarse, followed at index lv by the last blur as the
   * residual.
   */
  private def decompSeries(ip: ImageProcessor, lv: Int, laplA: Double): Array[ImageProcessor] = {
    val arr = new Array[ImageProcessor](lv + 1)

    var cur = ip
    for (i <- 0 until lv) {
      val (ipBlur, ipDiff) = getBlurAndDiff(cur, laplA)
      arr(i) = ipDiff
      cur = ipBlur
    }
    arr(lv) = cur

    arr
  }

  private def procSliDecomp(
    ip: ImageProcessor, lv: Int, laplA: Double,
    l2nxs: Array[Int], l2nys: Array[Int]
  ) = {
    val (numX, numY) = UtilImg.dim(ip)

    ImgF.mkRet(numX + l2nxs(1), numY) { ipDst =>
      var (cX, cY) = (0, 0)
      val ips = decompSeries(ip, lv, laplA)
      for (k <- 0 to lv) {
        val ipK = ips(k)
        val (sizeX, sizeY) = (l2nxs(k), l2nys(k))
        for (y <- 0 until sizeY; x <- 0 until sizeX) ipDst.setf(x + cX, y + cY, ipK.getf(x, y))
        // Even levels move the origin to the right and odd levels move it down, which matches the
        // crop walk in the overlay and reconstruction code.
        if (k % 2 == 0) cX += sizeX else cY += sizeY
      }
    }
  }

  // == Overlay ==============================================================

  def procStkOverlay(ist: ImageStack, wantLv: Int, zoom: Boolean): ImageStack = {
    val (numX, numY, _) = UtilImg.dim(ist)
    val (dispX, dispY) = getOrgXy(ist.getProcessor(1))
    val (xs, ys) = Common.mkShrinkSeriesNumXy(wantLv, dispX, dispY, shrink)
    val lv = xs.length - 1
    require(lv >= 1, "image too small")
    val ists = new Array[ImageStack](ist.getSize)
    UtilImg.iterIstZ(ist) { (ip, z) => ists(z) = procSliOverlay(ip, lv, zoom, xs, ys) }

    StkJoin.procStks(ists, 'z)
  }

  // laplOverlay の ImageProcessor に対する処理 (ImageStack に対する map 用)
  private def procSliOverlay(
    ip: ImageProcessor, lv: Int, zoom: Boolean,
    l2nxs: Array[Int], l2nys: Array[Int]
  ): ImageStack = {
    val (orgX, orgY) = getOrgXy(ip)

    var (cx, cy) = (0, 0)
    var ratio = 1
    UtilImg.ips2ist((0 to lv).map { k =>
      val (sizeX, sizeY) = (l2nxs(k), l2nys(k))
      val dst = ImgF.mkRet(orgX, orgY) { ipDst =>
        val ipCrop = ImgA.crop(ip, cx, cy, sizeX, sizeY, false)
        if (zoom) {
          for (y <- 0 until sizeY) {
            // Zoom centres each value on a ratio×ratio block that is shifted back by ratio/2; with
            // ratio 2, pixel 0 covers columns −1 and 0.
            val dstY0 = y * ratio - ratio / 2
            for (x <- 0 until sizeX) {
              val dstX0 = x * ratio - ratio / 2
              val v = ipCrop.getf(x, y)
              for (dx <- 0 until ratio) {
                val dstX = dstX0 + dx
                // Clipping keeps each block inside orgX×orgY, because of the negative starts and
                // because sizes that were rounded up, multiplied by ratio, can run past the far
                // edge.
                if (dstX >= 0 && dstX < orgX) {
                  for (dy <- 0 until ratio) {
                    val dstY = dstY0 + dy
                    if (dstY >= 0 && dstY < orgY) ipDst.setf(dstX, dstY, v)
                  }
                }
              }
            }
          }
        } else {
          // Without zoom, the level is copied at its own size into the top-left corner.
          val (numX, numY) = UtilImg.dim(ipCrop)
          for (y <- 0 until numY; x <- 0 until numX)
            ipDst.setf(x, y, ipCrop.getf(x, y))
        }
      }
      if (k % 2 == 1) cy += sizeY else cx += sizeX
      ratio *= 2
      dst
    }.toArray)
  }

  // == Reconst ===============================================================

  // laplReconst の ImageStack に対する処理
  def procStkReconst(ist: ImageStack, wantLv: Int): ImageStack = {
    val (numX, numY, _) = UtilImg.dim(ist)
    val (dispX, dispY) = getOrgXy(ist.getProcessor(1))
    val (xs, ys) = Common.mkShrinkSeriesNumXy(wantLv, dispX, dispY, shrink)
    val lv = xs.length - 1
    require(lv >= 1, "image too small")
    UtilImg.ist2ist(ist, procSliReconst(_, lv, xs, ys))
  }

  // laplReconst の ImageProcessor に対する処理
  private def procSliReconst(
    ip: ImageProcessor, lv: Int,
    l2nxs: Array[Int], l2nys: Array[Int]
  ): ImageProcessor = {
    val ips = new Array[ImageProcessor](lv + 1)
    var (cx, cy) = (0, 0)
    for (i <- 0 to lv) {
      val (sizeX, sizeY) = (l2nxs(i), l2nys(i))
      ips(i) = ImgA.crop(ip, cx, cy, sizeX, sizeY, false)
      if (i % 2 == 1) cy += sizeY else cx += sizeX
    }

    var ipAcc = ips.last
    // Works back from the coarsest level: each diff plus the coarser result, scaled up by nearest
    // neighbour, gives the next finer image, and the last step ends at level 0 size.
    for (i <- lv - 1 to 0 by -1) {
      val ipDiff = ips(i)
      ipAcc = ImgF.mkRet(ipDiff) { ipDst =>
        val (numX, numY) = UtilImg.dim(ipDst)
        for (y <- 0 until numY; x <- 0 until numX)
          ipDst.setf(x, y, ipDiff.getf(x, y) + ipAcc.getf(x / 2, y / 2))
      }
    }

    ipAcc
  }
}
