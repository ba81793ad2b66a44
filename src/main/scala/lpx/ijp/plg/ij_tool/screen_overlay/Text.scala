/*
 * Draws text near the mouse, built from a format string whose markers are replaced by the cursor's
 * image coordinates, slice, pixel index, pixel value and the current date or time. Literal
 * backslash-n sequences split the text into lines. The lines are measured in the ImageJ text font,
 * placed by calcDrawLoc and drawn one line height apart.
 */
package lpx.ijp.plg.ij_tool.screen_overlay

import java.awt.Font
import java.awt.Graphics
import java.awt.event.MouseEvent

import lpx.ijp.lib.Img16
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgA
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilIj
import ij.ImagePlus
import ij.gui.ImageCanvas
import ij.gui.TextRoi
import ij.process.ColorProcessor
import ij.util.Java2

final class Text(color: UtilIj.ColorWrapBase, imp: ImagePlus, fmtStr: String, loc: Symbol) extends Overlay {
  /**
   * Scratch buffer that getPixel fills for colour images, reused on every draw.
   */
  private val rgb = new Array[Int](3)
  private val (impNumX, impNumY, impNumZ) = UtilImg.dim(imp)

  private def mkDrawLines(ic: ImageCanvas, scrX: Int, scrY: Int) = {
    lazy val imgX = ic.offScreenX(scrX)
    lazy val imgY = ic.offScreenY(scrY)
    lazy val imgZ = imp.getCurrentSlice - 1
    // Linear pixel index, so x 3 and y 2 on an image 100 wide give 203.
    lazy val imgI = imgX + imgY * impNumX
    lazy val intensity = {
      ImgBase(imp) match {
        case Img8 => imp.getProcessor.get(imgI).toString
        case Img16 => imp.getProcessor.get(imgI).toString
        case ImgF => imp.getProcessor.getf(imgI).toString
        case ImgC =>
          // Colour pixels are read as separate R, G and B values rather than as one packed int.
          imp.getProcessor.asInstanceOf[ColorProcessor].getPixel(imgX, imgY, rgb)
          "%s %s %s".format(rgb(0), rgb(1), rgb(2))
        case ImgA => throw new IllegalArgumentException("Can't happen.")
      }
    }

    lazy val (dateTimeStr, dateStr, timeStr) = {
      val s = Util.getIsoDateTime("%04d-%02d-%02dT%02d:%02d:%02d")
      val flds = s.split("T")
      (s, flds(0), flds(1))
    }

    // markers begin with '$', which has to be escaped for the regex
    def replace(fmtStr: String, marker: String, value: String) =
      if (fmtStr.contains(marker))
        fmtStr.replaceAll("\\" + marker, value)
      else
        fmtStr

    replace(replace(replace(replace(replace(replace(replace(fmtStr,
      "$x", imgX.toString),
      "$y", imgY.toString),
      "$z", imgZ.toString),
      "$i", imgI.toString),
      "$I", intensity),
      "$_D", dateStr),
      "$_T", timeStr).
      split("\\\\n")
  }

  /**
   * Returns the width of the widest line, the tallest line height times the line count, and that
   * single line height.
   */
  private def getSize(g: Graphics, lines: Array[String]) = {
    var maxX = -1
    var maxY = -1
    for (l <- lines) {
      val r = g.getFontMetrics.getStringBounds(l, g)
      maxX = math.max(maxX, r.getWidth.round.toInt)
      maxY = math.max(maxY, r.getHeight.round.toInt)
    }
    (maxX, maxY * lines.size, maxY)
  }

  def draw(ic: ImageCanvas, e: MouseEvent) {
    val g = ic.getGraphics

    try withFont(g, new Font(TextRoi.getFont, TextRoi.getStyle, TextRoi.getSize)) {
      Java2.setAntialiasedText(g, TextRoi.isAntialiased)

      val scrX = e.getX
      val scrY = e.getY

      val drawLines = mkDrawLines(ic, scrX, scrY)
      val (sizeX, sizeY, unitY) = getSize(g, drawLines)
      // The dy of half a line height puts the first baseline below the cursor, so 16-pixel lines
      // start 8 pixels down.
      val (drawX, drawY) = calcDrawLoc(loc, ic, scrX, scrY, sizeX, sizeY, 0, unitY / 2)

      withColorBackup(g) {
        g.setColor(color.get)

        for (i <- 0 until drawLines.size)
          g.drawString(drawLines(i), drawX, drawY + unitY * i)
      }
    } finally g.dispose()
  }

  private def withFont[T](g: Graphics, f: Font)(proc: => T) = {
    val fontBackup = g.getFont
    try {
      g.setFont(f)
      proc
    } finally {
      g.setFont(fontBackup)
    }
  }
}
