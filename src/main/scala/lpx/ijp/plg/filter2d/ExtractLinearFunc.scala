package lpx.ijp.plg.filter2d

import lpx.ijp.lib._
import ij.process.ImageProcessor

/** Fits a linear function to the non-zero pixels and renders it as a line.
 */
final class ExtractLinearFunc(iter: Int) extends ProcConv {

  def titlePostfix = mkTitle(Seq("elf", iter))

  def procSli(ip: ImageProcessor) = {
    val (w, h) = UtilImg.dim(ip)

    val pts = (for {
      y <- (0 until h)
      x <- (0 until w)
      if ip.get(x, y) != 0
    } yield {
      (x.toDouble, y.toDouble)
    }).toArray

    val ipDst = Img8.mk(ip)
    // With fewer than two foreground pixels no line is fitted and the output stays blank.
    if(pts.size >= 2) {
      val (a,b) = LMedS.LinearFunc.calc(pts, iter)

      /* iterate over X, unless the line is rather vertical, i.e. slope > 1 */
      if( math.abs(a) < 1 ) {
        var x = 0
        while(x < w) {
          // For example, a = 0.5, b = 2 and x = 3 give y = 3.5, which rounds to 4.
          val y = math.round((x * a + b)).toInt
          if(y >= 0 && y < h) ipDst.set(x, y, 255)
          x += 1
        }

      } else {
        var y = 0
        while(y < h) {
          val x = math.round((y-b)/a).toInt
          if(x >= 0 && x < w) ipDst.set(x, y, 255)
          y += 1
        }
      }
    }

    ipDst
  }
}
