/*
 * Turns one square window of an image into a feature vector. Each band is cropped to the window,
 * resized to winPix square and differentiated along x and y, and each pixel keeps the gradient of
 * its strongest band. Gaussian-weighted magnitudes are summed into orientation bins per cell. Each
 * block's bins are then normalized and appended block row by block row, and window geometry can
 * follow.
 */
package lpx.ijp.lib.img_recog

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgF, Gaussian, ImgC, ImgBase}
import lpx.ijp.lib.Geom
import lpx.ijp.plg.filter1d.X
import lpx.ijp.plg.filter1d.Y

class HistGradForIp(
  desc: HistGrad,
  ipWhole: ImageProcessor,
  label: Option[Int],
  minWinSize: Int)
extends FeatureForIp(desc, ipWhole, label, minWinSize) {
  /**
   * Color images are split into three bands, and every band is converted to float so that getf and
   * setf work on it.
   */
  private[this] val ipsBand =
    if (ImgC.is(ipWhole)) {
      val (r, g, b) = ImgC.split(ipWhole)
      Array(r, g, b).map(ImgF.asType(_, false))
    }
    else {
      Array(ImgF.asType(ipWhole, false))
    }

  import desc.{
    blkCell1d, cellPix1d, winOvBlk1d, maxAngle,
    nBinAngle, angleBinWidth, nFtPerBlk, addWinInfo, winPix
  }

  /**
   * Central-difference kernel; the same kernel serves both axes.
   */
  private[this] val convX = X.convolver(Array(-1f, 0f, 1f))

  private[this] val convY = Y.convolver(Array(-1f, 0f, 1f))

  /**
   * sq is the window side in the source image; the resize makes every window winPix by winPix
   * whatever sq is.
   */
  override def storeTo(xWin: Int, yWin: Int, sq: Int, dstVct: FtVct): Unit = {
    // compute magnitude and angle image
    val ipMag   = ImgF.mk(winPix, winPix)
    val ipAngle = ImgF.mk(ipMag)
    ipsBand.foreach { ip =>
      val ipCrop = ImgBase(ip).crop(ip, xWin, yWin, sq, sq, false)
      ipCrop.setInterpolate(true)
      val ipSq = ipCrop.resize(winPix, winPix)
      val ipDx = convX.procSli(ipSq)
      val ipDy = convY.procSli(ipSq)
      (0 until ipDx.getPixelCount).foreach { i =>
        val dx = ipDx.getf(i)
        val dy = ipDy.getf(i)
        val mag = math.hypot(dx, dy).toFloat
        // Across bands, a pixel takes the magnitude and angle of the band whose magnitude is at
        // least the stored one, so ties go to the later band.
        if (mag >= ipMag.getf(i)) {
          ipMag .setf(i, mag)
          ipAngle.setf(i, {
            val a =   math.atan2(dy, dx)
            /* a  =  -pi to pi */
              .toDegrees
            /* a  =  -180 to 180 */
            Geom.normAngle(a, 0, maxAngle)
            /* a  =  0 to 360, posnegInvariant ? (0 to 180) */
          }.toFloat)
        }
      }
    }

    val gauss: (Double, Double) => Double = {
      // half is the block half-width, 8 pixels, and the +0.5 measures from pixel centers, so the
      // weight peaks between block pixels 7 and 8.
      val half = 0.5 * blkCell1d * cellPix1d
      val f = Gaussian.getFunc(0.0, half)
      (x, y) => f( math.hypot(x - half + 0.5, y - half + 0.5) )
    }

    // fill dstVct
    val blkVct = Array.ofDim[Float](nFtPerBlk) // reused below
    var dstVctIdx = 0
    for (by <- 0 until winOvBlk1d) {
      val y0 = by * cellPix1d
      for (bx <- 0 until winOvBlk1d) {
        val x0 = bx * cellPix1d
        // compute a hist vct
        var blkVctIdx = 0
        for (cy <- 0 until blkCell1d) {
          val y00 = y0 + cy * cellPix1d
          for (cx <- 0 until blkCell1d) {
            val x00 = x0 + cx * cellPix1d
            // compute angle hist per cell
            val angleHist = Array.ofDim[Float](nBinAngle)
            for (dy <- 0 until cellPix1d) {
              val y = dy + y00
              for (dx <- 0 until cellPix1d) {
                val x = dx + x00
                val angle = ipAngle.getf(x, y)
                // Clamping keeps boundary angles in range: with maxAngle 180 and 9 bins, an angle
                // of exactly 180 floors to 9 and becomes 8.
                val angleBin =
                  math.floor(angle / angleBinWidth).toInt
                    .max(0).min(nBinAngle - 1)
                try {
                  angleHist(angleBin) +=
                    ipMag.getf(x,y) * gauss(x - x0, y - y0).toFloat
                }
                catch { case ex: Throwable =>
                  println("%s %s".format(angle, angleBin))
                  throw ex
                }
              }
            }
            angleHist.foreach { h =>
              blkVct(blkVctIdx) = h
              blkVctIdx += 1
            }
          }
        }
        // normalize blkVct and write to dstVct
        norm(blkVct)
        blkVct.foreach { bv =>
          dstVct(dstVctIdx) = bv
          dstVctIdx += 1
        }
      }
    }

    // padding win geometry if any
    if (addWinInfo) {
      dstVct(desc.nDimViaPix + 0) = xWin + sq / 2 // x center
      dstVct(desc.nDimViaPix + 1) = yWin + sq / 2 // y center
      dstVct(desc.nDimViaPix + 2) = sq            // size
    }
  }

  /**
   * Divides by sqrt(sum of squares + 1), so an all-zero block stays zero and weak blocks shrink;
   * for example, [3,4] scales by 1/sqrt(26).
   */
  private def norm(blkVct: FtVct): Unit = {
    // norm2
    val acc = blkVct.foldLeft(0.0) { (acc, v) =>
      acc + v * v
    } + 1.0
    val normFactor = ( 1.0 / math.pow(acc, 0.5) ).toFloat
    var i = 0
    while (i < blkVct.length) {
      blkVct(i) *= normFactor
      i += 1
    }
  }
}
