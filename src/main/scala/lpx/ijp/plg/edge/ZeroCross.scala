package lpx.ijp.plg.edge

import lpx.ijp.lib.{ProcConv, Img8, UtilImg}

import ij.process.ImageProcessor

object ZeroCross extends ProcConv {
  override def titlePostfix = "x0"

  def procSli_draw(ipSrc: ImageProcessor, ipDst: ImageProcessor, value: Float, zero: Float = 0) {
    // marks as edge the pixels on the larger side of crossings (neg to pos)
    def p(x: Int, y: Int) = ipSrc.getf(x, y)
    val (numX, numY) = UtilImg dim ipSrc
    // Starts at 1 because each pixel is compared with its left, upper and upper-left neighbours;
    // row 0 and column 0 are never written.
    for (y <- 1 until numY; x <- 1 until numX) {
      val p0 = p(x - 1, y - 1)
      val p1 = p(x, y - 1)
      val p2 = p(x - 1, y)
      // A pixel above zero is marked if any of the three is at or below zero; a pixel at or below
      // zero is marked if any is above.
      if (p(x, y) > zero) {
        if (p0 > zero && p1 > zero && p2 > zero) {
          // non edge
        } else {
          ipDst.setf(x, y, value)
        }
      } else {
        if (p0 > zero || p1 > zero || p2 > zero) {
          ipDst.setf(x, y, value)
        }
      }
    }
  }

  def procSli(ip: ImageProcessor) = Img8.mkRet(ip) {
    procSli_draw(ip, _, 255)
  }

  def procSli_ox(ip: ImageProcessor, conn8: Boolean) = Img8.mkRet(ip) { ipDst ⇒
    // marks the pixels at the 0-crossing with 255;
    // crossings seen only on the diagonal get crossVal (255 if conn8, else 0)
    def p(x: Int, y: Int) = ip.getf(x, y)

    val (numX, numY) = UtilImg dim ip
    val crossVal = if (conn8) 255 else 0
    for (y ← 1 until numY; x ← 1 until numX) {
      val p0 = p(x - 1, y - 1)
      val p1 = p(x, y - 1)
      val p2 = p(x - 1, y)
      if (p(x, y) < 0) {
        if (p0 < 0 && p1 < 0 && p2 < 0) {
          // non edge
        } else if (p0 > 0 && p1 < 0 && p2 < 0) {
          ipDst.set(x, y, crossVal)
        } else {
          ipDst.set(x, y, 255)
        }
      } else {
        if (p0 > 0 && p1 > 0 && p2 > 0) {
          // non edge
        } else if (p0 < 0 && p1 > 0 && p2 > 0) {
          ipDst.set(x, y, crossVal)
        } else {
          ipDst.set(x, y, 255)
        }
      }
    }
  }
}
