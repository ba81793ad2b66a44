/*
 * Outlines a band around the image's current ROI. The ROI is painted at 255 into an 8-bit image
 * made from the image, then grown by IjMax. The boundaries of the grown region are traced and
 * drawn as polygons in screen coordinates.
 */
package lpx.ijp.plg.ij_tool.screen_overlay

import java.awt.event.MouseEvent

import lpx.ijp.lib.ChainCodeExtractor8
import lpx.ijp.lib.Img8
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilRoi
import lpx.ijp.plg.filter2d.IjMax
import lpx.ijp.plg.roi_util.Painter
import ij.ImagePlus
import ij.gui.ImageCanvas
import ij.gui.Line

final class RoiBand(color: UtilIj.ColorWrapBase, imp: ImagePlus, widthBase: Int) extends Overlay {
  def draw(ic: ImageCanvas, e: MouseEvent) {
    for (r <- UtilRoi.get(imp)) {
      val g = ic.getGraphics
      try withColorBackup(g) {
        g.setColor(color.get)

        val ip = Img8.mk(imp)
        Painter.drawByRoiInSitu(ip, 255, r)

        // The filter radius is half the width, so width 10 grows the region by radius 5 and width
        // 1 gives radius 0.
        val width =
          if (widthBase > 0)
            widthBase
          else
            Line.getWidth
        (new IjMax(width / 2)).procSliInSitu(ip)

        for {
          cc <- ChainCodeExtractor8.get(ip, 255)
        } {
          val xys = cc.toXys
          val xs = new Array[Int](xys.size)
          val ys = new Array[Int](xys.size)
          for ((xys_i, i) <- xys.zipWithIndex) {
            xs(i) = ic.screenX(xys_i._1)
            ys(i) = ic.screenY(xys_i._2)
          }

          g.drawPolygon(xs, ys, xs.size)
        }
      } finally g.dispose()
    }
  }
}
