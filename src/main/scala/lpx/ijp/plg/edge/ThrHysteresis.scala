/*
 * Marks as 255 every pixel that is 8-connected, through pixels at or above lowThr, to a seed at or
 * above hiThr.
 */
package lpx.ijp.plg.edge

import lpx.ijp.lib.{Img8, ProcConv, UtilImg}

import ij.process.ImageProcessor

class ThrHysteresis(
                     lowThr: Double,
                     hiThr: Double
                     ) extends ProcConv {

  override def titlePostfix = mkTitle("th", lowThr, hiThr)

  def procSli(ip: ImageProcessor) =
    Img8.mkRet(ip) { ipDst ⇒
      val (numX, numY) = UtilImg dim ip

      // A 0 in ipDst means unvisited, so each pixel is traced once, and recursion depth grows with
      // region size. With lowThr 10 and hiThr 50, a 60 seeds, an adjacent 12 joins, and an
      // isolated 30 stays 0.
      def trace(x: Int, y: Int): Boolean =
        ipDst get(x, y) match {
          case 0 ⇒
            ipDst.set(x, y, 255)
            for (dy ← -1 to 1; dx ← -1 to 1) {
              if (dx != 0 || dy != 0) {
                val nx = x + dx
                val ny = y + dy
                if (nx >= 0 && nx < numX && ny >= 0 && ny < numY &&
                  ip.getf(nx, ny) >= lowThr)
                  trace(nx, ny)
              }
            }
            true
          case _ ⇒
            false
        }

      for {
        y ← 0 until numY
        x ← 0 until numX
        if ip.getf(x, y) >= hiThr
      } trace(x, y)
    }
}
