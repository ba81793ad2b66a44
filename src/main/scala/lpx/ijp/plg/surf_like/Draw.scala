/*
 * Draws the detected points of each Tetra as circles, optionally with a radius at the stored
 * angle, into one new draw slice per Tetra. The circle diameter is factor times the window size,
 * and each shape is drawn in the point's response value.
 */
package lpx.ijp.plg.surf_like

import scala.math.cos
import scala.math.sin
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcStk

class Draw(factor: Double, drawAngle: Boolean) extends ProcStk {

  override def titlePostfix = mkTitle("surfDraw", factor)

  import collection.mutable.ArrayBuffer

  override def procStk(ist: ImageStack) = UtilImg.genIst { (arrBuf: ArrayBuffer[(ImageProcessor, String)]) =>

    Tetra.ist2tetras(ist).foreach { tetra =>

      procDraw(tetra.ipLoc, tetra.ipWinSize, tetra.ipAngle)

      def procDraw(ipLoc: ImageProcessor, ipWinSize: ImageProcessor, ipAngle: ImageProcessor) {
        val ipDraw = ImgF.mk(ipLoc)
        arrBuf += Tuple2(ipDraw, "draw")

        // Visits points in the reverse of the order Sort.sortSli gives with the default arguments,
        // so later points paint over earlier ones where shapes overlap.
        Common.ip2numPts(ipLoc).reverse.foreach { p =>
          // Example: factor 0.33333 on window 27 gives a diameter of about 9 and a half just under
          // 4.5, which rounds to 4.
          val drawSize = factor * ipWinSize.getf(p.x, p.y)
          val drawHalf = (drawSize / 2.0).round.toInt

          ipDraw.setValue(p.value)
          ipDraw.drawOval(p.x - drawHalf, p.y - drawHalf, drawSize.round.toInt, drawSize.round.toInt)

          if (drawAngle) {
            val radian = ipAngle.getf(p.x, p.y).toRadians
            val dx = (drawHalf * cos(radian)).round.toInt
            val dy = (drawHalf * sin(radian)).round.toInt
            ipDraw.drawLine(p.x, p.y, p.x + dx, p.y + dy)
          }
        }
      }//procDraw
    }
  }
}
