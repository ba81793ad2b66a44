/*
 * Shrinks an 8-bit line image in place by repeated raster passes. procSliInSitu calls step until a
 * pass clears nothing. Within step, neighbors packs each interior nonzero pixel's eight neighbors
 * into a bit mask, and isRemove decides from that mask whether to zero the pixel. Pixels zeroed
 * earlier in a pass already count as background for later pixels of the same pass.
 */
package lpx.ijp.plg.filter2d

import scala.annotation.tailrec
import ij.process.ImageProcessor
import lpx.ijp.lib.{ UtilImg, ProcInSitu }

/**
  * Repeatedly removes line pixels from an 8-bit bi-line image
  * (lines are 8 connect, background is 4 connect) until no more pixel is removed.
  */
class ShrinkBiLine(removeTee : Boolean) extends ProcInSitu {
  def titlePostfix : String = mkTitle(Seq("sbl", removeTee))

  def procSliInSitu(ip : ImageProcessor) : Unit = {
    @tailrec
    def rec(acc : Long, newRemoved : Int) : Long = newRemoved match {
      case 0 ⇒ acc
      case nr ⇒ rec(acc + nr, step(ip, removeTee))
    }

    // rec adds up the removed counts, but the total is discarded; only the in-place changes to ip
    // matter.
    rec(0, step(ip, removeTee))
  }

  // return count of removed pixel
  private def step(ip : ImageProcessor, removeTee : Boolean) : Int = {
    var removed = 0
    // Loops skip the outermost rows and columns, so neighbors never reads outside the image and
    // border pixels are never removed.
    val (w, h) = UtilImg.dim(ip)
    (1 until (h - 1)) foreach { y ⇒
      (1 until (w - 1)) foreach { x ⇒
        if (ip.get(x, y) != 0) {
          if (isRemove(neighbors(ip, x, y), removeTee)) {
            ip.set(x, y, 0)
            removed += 1
          }
        }
      }
    }
    removed
  }

  /**
   * Counts the set bits in the low byte, e.g. 0x11 gives 2.
   */
  private def countBitsOf8bitsWidth(v : Int) : Int = {
    var ret = 0
    if ((v & 0x01) != 0) { ret += 1 }
    if ((v & 0x02) != 0) { ret += 1 }
    if ((v & 0x04) != 0) { ret += 1 }
    if ((v & 0x08) != 0) { ret += 1 }
    if ((v & 0x10) != 0) { ret += 1 }
    if ((v & 0x20) != 0) { ret += 1 }
    if ((v & 0x40) != 0) { ret += 1 }
    if ((v & 0x80) != 0) { ret += 1 }
    ret
  }

  private def isRemove(n : Int, removeT : Boolean) : Boolean = {
    if (removeT) {
      // A pixel is removed unless its mask is listed in removeTbl, e.g. mask 0 (no 255 neighbors)
      // is not listed, so the pixel is removed.
      if (!removeTbl.exists(_ == n)) true else false
    } else {
      // Removes isolated pixels and line ends; mask 0x11 (left and right lit) has 2 bits, so the
      // pixel stays.
      if (countBitsOf8bitsWidth(n) <= 1) true else false
    }
  }

  // TODO should we process image boundary?
  private def neighbors(ip : ImageProcessor, x : Int, y : Int) : Int = {
    var ret = 0
    // One bit per neighbor: left 0x01, up 0x04, right 0x10, down 0x40, diagonals between; only 255
    // sets a bit.
    if (ip.get(x - 1, y) == 255) { ret |= 0x01 }
    if (ip.get(x - 1, y - 1) == 255) { ret |= 0x02 }
    if (ip.get(x, y - 1) == 255) { ret |= 0x04 }
    if (ip.get(x + 1, y - 1) == 255) { ret |= 0x08 }
    if (ip.get(x + 1, y) == 255) { ret |= 0x10 }
    if (ip.get(x + 1, y + 1) == 255) { ret |= 0x20 }
    if (ip.get(x, y + 1) == 255) { ret |= 0x40 }
    if (ip.get(x - 1, y + 1) == 255) { ret |= 0x80 }
    ret
  }

  // neighbor patterns whose center pixel is kept when removeTee is set
  private val removeTbl = Array(
    9, 10, 11, 17, 18, 19, 25, 26,
    27, 33, 34, 35, 36, 37, 38, 39,
    40, 41, 42, 43, 44, 45, 46, 47,
    49, 50, 51, 57, 58, 59, 66, 68,
    70, 72, 73, 74, 75, 76, 78, 82,
    90, 98, 100, 102, 104, 105, 106, 107,
    108, 110, 114, 122, 130, 132, 134,
    136, 137, 138, 139, 140, 142, 144, 145,

    146, 147, 148, 150, 152, 153, 154, 155,
    156, 158, 160, 161, 162, 163, 164, 165,
    166, 167, 168, 169, 170, 171, 172, 173,
    174, 175, 176, 177, 178, 179, 180, 182,
    184, 185, 186, 187, 188, 190, 194, 196,
    198, 200, 201, 202, 203, 204, 206, 210,
    218, 226, 228, 230, 232, 233, 234, 235,
    236, 238, 242, 250
  )
}
