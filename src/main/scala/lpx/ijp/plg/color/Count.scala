package lpx.ijp.plg.color

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgC, ImgF, ProcStkToSli, Util, UtilImg}

/**
 * Counts how often each RGB color occurs in the stack, most frequent first.
 * Returns a float image with one column per color (rows: r, g, b, count)
 * and shows the colors themselves as a one-row color image.
 */
object Count extends ProcStkToSli {

  override def titlePostfix = mkTitle("count")

  override def procStkToSli(ist: ImageStack) = {
    import lpx.ijp.lib.UtilColorSpace.RgbObj

    // Negated count sorts most frequent first; colors with equal counts keep hash-map iteration
    // order, which is unspecified.
    val counter = Util.accMap { hash: collection.mutable.HashMap[(Int, Int, Int), Int] =>
      for {
        ip <- UtilImg.ist2ips(ist)
        i <- 0 until ip.getPixelCount
      } {
        RgbObj.get(ip, i) match{
          case rgb =>
            hash(rgb) = hash.getOrElse(rgb, 0) + 1
        }
      }
    }.toSeq sortBy { it => - it._2 }

    val ipF = ImgF mk (counter.size, 4)
    val ipC = ImgC mk (counter.size, 1)
    // Column x is the color's frequency rank, shared by ipF and ipC.
    for ((((r,g,b), num), x) <- counter.zipWithIndex) {
      ipF setf (x, 0, r)
      ipF setf (x, 1, g)
      ipF setf (x, 2, b)
      // Float stores counts exactly only up to 16,777,216; larger counts round.
      ipF setf (x, 3, num.toFloat)
      ipC set (x, RgbObj.bytes2int(r, g, b))
    }

    UtilImg show (ipC, "countColor")

    ipF
  }

}
