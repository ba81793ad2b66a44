/*
 * Finds one dominant orientation for a square region and shows it as a line ROI. The square is the
 * largest one centred in the selected rectangle, or in the whole image when there is none. Its
 * angle comes from AssignAngle.calcAngleFromXySq on the HorizVert image, is printed, and becomes a
 * line from the square's centre that is half the side long.
 */
package lpx.ijp.plg.surf_like

import java.awt.Rectangle

import ij.ImagePlus
import ij.ImageStack
import ij.gui.Line
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.integ.HorizVert

class AngleFromRoi(roi: Option[Rectangle]) extends ProcNotShow {

  override def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn) {

    val ip = imp.getProcessor()

    // Centres the square along the longer side: a 200 x 100 image gives padding 50 and the square
    // (50, 0, 100).
    val (x0, y0, sq) = {
      val (numX, numY) = UtilImg.dim(ip)
      val minNumXy = math.min(numX, numY)
      val padNumXy = (math.max(numX, numY) - minNumXy) / 2
      roi match {
        case None =>
          if (numX > numY) (padNumXy, 0, minNumXy) else (0, padNumXy, minNumXy)
        case Some(rect) =>
          val (rx, ry) = (rect.x, rect.y)
          val minRxy = math.min(rect.width, rect.height)
          val padRxy = (math.max(rect.width, rect.height) - minRxy) / 2
          if (rect.width > rect.height) (rx + padRxy, ry, minRxy) else (rx, ry + padRxy, minRxy)
      }
    }

    val angle = AssignAngle.calcAngleFromXySq(HorizVert(ip), x0, y0, sq)

    UtilIj.writeln(angle.toString)

    val radian = angle.toRadians
    val sqHalf = sq.toDouble / 2.0
    val (dx, dy) = (sqHalf * math.cos(radian), sqHalf * math.sin(radian))
    val (xc, yc) = (x0 + sqHalf,            y0 + sqHalf)

    imp.setRoi(new Line(xc, yc, xc + dx, yc + dy))
  }

}
