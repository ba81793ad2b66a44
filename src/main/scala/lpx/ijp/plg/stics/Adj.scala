/*
 * Weights each pixel by one plus its distance from the image centre over half the width, writing a
 * new processor per slice; procStk maps procSli over a stack.
 */
package lpx.ijp.plg.stics

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib._

/* Compensate the bias caused by cyclic boundary condition in spatiotemporal image correlation spectroscopy.
 */
object Adj {
  @inline
  def procStk(ist: ImageStack) = {
    UtilImg ist2ist (ist, procSli _)
  }

  def procSli(ip: ImageProcessor) = {
    ImgF mkRet (ip, ipDst => {
      val (w, h) = UtilImg dim ip
      val xCenter = w / 2
      val yCenter = h / 2
      var y = 0; while (y < h) {
        val dy = y - yCenter
        var x = 0; while (x < w) {
          val dx = x - xCenter
          // E.g. w=256: the centre pixel keeps its value, and one 128 px away doubles.
          ipDst setf (x, y, ip.getf(x, y) * (1f + (math hypot (dx, dy)).asInstanceOf[Float] / xCenter))
          x += 1
        }
        y += 1
      }
    })
  }
}
