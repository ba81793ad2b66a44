/*
 * Turns an image stack and a text file into a new stack where each slice gains an extra strip of
 * rows at the bottom with one text line drawn on it. `main` reads the arguments and checks that
 * the slice count equals the line count. It then pairs slices with lines in order and passes each
 * pair to `addTextLine`. The results are rebuilt into a stack, using the source as a template, and
 * saved.
 */
package lpx.ijp.plg.stk_filter

import java.awt.Color
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile.file2lines
import lpx.ijp.lib.UtilImg.dim
import lpx.ijp.lib.UtilImg.ips2istWithTemplate
import lpx.ijp.lib.UtilImg.ist2ips
import lpx.ijp.lib.UtilImg.openAsIstOrRaise
import lpx.ijp.lib.UtilImg.saveAs
import lpx.ijp.lib.ImgBase
import ij.process.ImageProcessor

object AddTextAreaCmd extends Util.AppBase {
  /**
   * srcImgFile	    : Path for source image.
   * dstImgFile	    : Path for destination image.
   * areaHeight	    : Height of text line height (-1 for automatic)
   * textfile	      : Path for text file.
   * fg	            : Text color.
   * bg	            : Text background color. (-1 for transparent background)
   */
  def main(args: Array[String]): Unit = {
    if (args.length != 6) {
      usage("<srcImgFile> <dstImgFile> <areaHeight> <textfile> <fg> <bg:->")
    }

    val istSrc = openAsIstOrRaise(args(0))
    val dstImgFilename = args(1)
    // If this argument cannot be read as an integer it becomes -1, which lets `addTextLine` use
    // the font height instead; for example, a 100-row slice with a 15-pixel font gives 115 rows.
    val areaHeight = Util.toIntWithDefault(args(2), -1)
    val textLines = file2lines(args(3))
    // `new Color(int)` reads these values as packed 0xRRGGBB.
    val fgColor = Util.toIntWithDefault(args(4), 255)
    val bgColor = Util.toIntWithDefault(args(5), -1)
    // Throws `IllegalArgumentException` on a mismatch, so the `zip` below never drops slices or
    // lines.
    require(istSrc.getSize == textLines.length, "size mismatch")

    val ipsDst = for ((ipSrc, textLine) <- ist2ips(istSrc).zip(textLines)) yield {
      addTextLine(ipSrc, textLine, areaHeight, fgColor, bgColor)
    }
    val istDst = ips2istWithTemplate(ipsDst, istSrc)
    saveAs(istDst, dstImgFilename)
  }
  private def addTextLine(ipSrc: ImageProcessor, textLine: String, areaHeightGiven: Int, fgColor: Int, bgColor: Int) = {
    val (numSrcX, numSrcY) = dim(ipSrc)
    val areaHeight =
      if (areaHeightGiven > 0) areaHeightGiven
      else ipSrc.getFontMetrics.getHeight
    // Width stays the same; the crop asks for a region `areaHeight` rows below the source, which
    // becomes the text strip.
    val (numDstX, numDstY) = (numSrcX, numSrcY + areaHeight)
    val ipDst = ImgBase(ipSrc).crop(
      ipSrc,
      0, 0, numDstX, numDstY,
      scale = false)
    ipDst.setColor(new Color(fgColor))
    if (bgColor != -1)
      // The y argument is the text baseline, so drawing at `numDstY` puts the text against the
      // bottom edge; this call also fills behind it with `bgColor`.
      ipDst.drawString(
        textLine,
        0,
        numDstY, new Color(bgColor))
    else
      ipDst.drawString(
        textLine,
        0,
        numDstY)
    ipDst
  }
}
