/*
 * Finds protrusions in an 8-bit binary slice by scoring each background pixel that has a non-zero
 * 4-neighbour: a disc-limited flood fill from those neighbours gives the foreground area near the
 * pixel. The score is that area as a fraction of the largest possible. The mean offset of the disc
 * pixels the area leaves uncovered becomes a direction vector. A disc template is built once at
 * construction and sets both the normaliser and the vector's reference points. When peakWin is
 * positive, the signal is reduced to local maxima and then thinned. Each slice yields three float
 * images: signal, vector x and vector y.
 */
package lpx.ijp.plg.filter2d

import lpx.ijp.lib.PixGrp
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util
import lpx.ijp.lib.ProcAllSliToStk
import ij.process.ImageProcessor

import collection.mutable.{ ArrayBuffer => AB }
import scala.Array.canBuildFrom

/** Protrusion detection filter */
final class Protrusion(diameter: Int, peakWin: Int) extends ProcAllSliToStk {
  def titlePostfix() = mkTitle("ptr", diameter, peakWin)
  private val radius = diameter / 2.0d
  private val radiusSq = radius * radius

  /**
   * Draws a filled disc into a (diameter+2)-square image centred at round(diameter/2), then shifts
   * it so offsets are relative to the centre. For diameter 5 (radiusSq 6.25), all 25 offsets in
   * -2..2 count except the four corners (8 > 6.25), giving 21 pixels.
   */
  private val pixgrpOfCircle: PixGrp = {
    val ip = Img8 mk (diameter + 2, diameter + 2)
    val center = (diameter / 2.0d).round.toInt
    for (y <- 0 until ip.getHeight) {
      val dy = y - center
      for (x <- 0 until ip.getWidth) {
        val dx = x - center
        if ((dx * dx) + (dy * dy) <= radiusSq) {
          ip.set(x, y, 255)
        }
      }
    }
    val pgs = PixGrp getBlobs (ip, true)
    require(pgs.size == 1, "pgs.size != 1")
    pgs.head.shift(-center, -center)
  }

  /** max num of pixels in |radius|  */
  private val maxPixInRadius = pixgrpOfCircle.size

  /** pix-grp-from candidate position */
  final class PixGrpFrom(startX: Int, startY: Int, pixgrp: PixGrp) {

    def mkVector = {
      // Template offsets minus the group's offsets taken relative to its start pixel leaves the
      // part of the disc the foreground does not cover. The result is the mean of those offsets.
      val sub = (pixgrpOfCircle.toXys.toSet -- pixgrp.shift(-startX, -startY).toXys.toSet)
      var accX = 0.0f
      var accY = 0.0f
      var acc = 0
      for ((x, y) <- sub) {
        acc += 1
        accX += x
        accY += y
      }
      (accX / acc, accY / acc)
    }

    val size = pixgrp.size
    val isEmpty = size == 0
    val nonEmpty = !isEmpty
  }

  def procSliToStk(ip: ImageProcessor, zNotUsed: Int) = {
    require(Img8 is ip, "Img8 required")

    val ipSignal = ImgF mk ip // protrusion signal
    val ipVectX = ImgF mk ip
    val ipVectY = ImgF mk ip

    val (numX, numY) = UtilImg dim ip

    for (y <- 1 until (numY - 1);
         x <- 1 until (numX - 1)) {

      // Collects the foreground (255) pixels connected to the start that lie within radius of it.
      def getFgConnArea(startX: Int, startY: Int): PixGrpFrom = {
        new PixGrpFrom(startX, startY,
          PixGrp.getBlobWithCallback(numX, numY, startX, startY, true, { (curX, curY) =>
            {
              (((curX - startX) * (curX - startX) + (curY - startY) * (curY - startY)) <= radiusSq) &&
                ((ip get (curX, curY)) == 255)
            }
          })) // PixGrpFrom
      }

      // Interior pixels only, so the four neighbour reads stay inside the image.
      if ((ip get (x, y)) == 0 &&
        (((ip get (x, y - 1)) != 0) || // N
          ((ip get (x + 1, y)) != 0) || // E
          ((ip get (x, y + 1)) != 0) || // S
          ((ip get (x - 1, y)) != 0))) { // W

        val fgN = getFgConnArea(x, y - 1)
        // E is searched only if N is empty, S only if E is empty, W only if N and S are both empty;
        // otherwise an empty group of size 0 stands in, which maxBy picks only if all are empty.
        val fgE = if (fgN isEmpty) getFgConnArea(x + 1, y) else new PixGrpFrom(-1, -1, PixGrp empty)
        val fgS = if (fgE isEmpty) getFgConnArea(x, y + 1) else new PixGrpFrom(-1, -1, PixGrp empty)
        val fgW = if ((fgN isEmpty) && (fgS isEmpty)) getFgConnArea(x - 1, y) else new PixGrpFrom(-1, -1, PixGrp empty)

        val fgSeq = Array(fgN, fgE, fgS, fgW)
        val fgMax = fgSeq maxBy (_.size)
        // The candidate is 0 and lies inside its neighbour's disc, so at most maxPixInRadius-1
        // pixels can be foreground. With 21 template pixels, a group of 10 scores 10/20 = 0.5.
        ipSignal setf (x, y, (fgMax.size.toFloat) / (maxPixInRadius - 1))
        val vect = fgMax.mkVector
        ipVectX setf (x, y, vect._1)
        ipVectY setf (x, y, vect._2)
      }
    }

    val ipSignalFinal = {
      if (peakWin > 0) {
        // peak enhance
        val ipPeakSignal = ImgF mk ip
        for (y <- 1 until (numY - 1)) {
          for (x <- 1 until (numX - 1)) {
            if (ipSignal.getf(x, y) != 0) {
              // Gathers the non-zero signal pixels 8-connected to this one within Euclidean
              // distance peakWin.
              val conn = getConn(ipSignal, x, y)

              if (conn.size >= 2) {
                // min pix-num required to test local max
                val peakSignal = conn.map { case (curx, cury) => ipSignal.getf(curx, cury) }.max

                // Equal maxima all survive here, so adjacent tied peaks are thinned in the next
                // pass.
                if (ipSignal.getf(x, y) == peakSignal) {
                  ipPeakSignal setf (x, y, peakSignal)
                }
              }
            }
          }

          // drop a peak that has a peak to its right, below or diagonally below-right
          for (y <- 1 until (numY - 1)) {
            for (x <- 1 until (numX - 1)) {
              // The scan runs in raster order and looks only right and down, at pixels not yet
              // cleared. With two tied peaks side by side, the left one is zeroed and the right
              // one kept.
              if ((ipPeakSignal.getf(x, y) != 0) &&
                (((ipPeakSignal.getf(x + 1, y + 1)) != 0) ||
                  ((ipPeakSignal.getf(x, y + 1)) != 0) ||
                  ((ipPeakSignal.getf(x + 1, y)) != 0))) {

                ipPeakSignal setf (x, y, 0)
              }
            }
          }
        }
        ipPeakSignal
      } else {
        ipSignal
      }
    }

    UtilImg ips2ist Array(ipSignalFinal, ipVectX, ipVectY)
  }

  /** 8-connected areas */
  private def getConn(ip: ImageProcessor, startX: Int, startY: Int) = Util accArr { (acc: AB[(Int, Int)]) =>
    {
      val (numX, numY) = UtilImg.dim(ip)
      def rec(x: Int, y: Int): Unit = {
        // The x < numX-1 and y < numY-1 bounds keep the fill off the last column and row; acc
        // doubles as the visited set.
        if (x >= 0 && x < numX - 1 && y >= 0 && y < numY - 1 && ip.getf(x, y) != 0 && (!acc.contains((x, y))) && (math.hypot(startX - x, startY - y) <= peakWin)) {
          acc += ((x, y))

          rec(x - 1, y - 1)
          rec(x, y - 1)
          rec(x + 1, y - 1)

          rec(x - 1, y)
          rec(x + 1, y)

          rec(x - 1, y + 1)
          rec(x, y + 1)
          rec(x + 1, y + 1)
        }
      }
      rec(startX, startY)
    }
  }
}
