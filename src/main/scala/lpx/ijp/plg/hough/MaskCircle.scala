package lpx.ijp.plg.hough

import ij.ImageStack
import lpx.ijp.lib.{UtilImg, Img8, ProcStkToSli}

/**
 * Makes a circle mask image.
 * 
 * Size of circle is determined by `min(width, height)`.
 * `1` marks inside of circle, and `0` marks outside.
 */
object MaskCircle extends ProcStkToSli {
  def titlePostfix = mkTitle("mc")

  def procStkToSli(ist: ImageStack) = {
    val (numX, numY, _) = UtilImg.dim(ist)
    mkMask(numX, numY)
  }

  def mkMask(numX: Int, numY: Int) = {
    val minLen = numX min numY
    // For example, minLen 80 gives radius 39 and minLen 81 gives 40. With an even length the
    // centre is at 40, so radius 39 keeps the circle within index 79.
    val radius = minLen % 2 match {
      case 0 => minLen / 2 - 1
      case 1 => minLen / 2
    }

    val cx = numX / 2
    val cy = numY / 2

    val ipMask = Img8.mk(numX, numY)
    var y = 0
    while (y < numY) {var x = 0
      // Boundary pixels (distance equal to radius) are inside the mask.
      while (x < numX) {if (math.pow(x - cx, 2) + math.pow(y - cy, 2) <= math.pow(radius, 2)) ipMask.set(x, y, 1)
        x += 1
      }
      y += 1
    }
    ipMask
  }
}
