/*
 * Reads the text of a results TextPanel into float images. The constructor splits out the column
 * headings and the data lines once. The two genIp methods then parse those lines into either one
 * column laid out in rows, or the whole table.
 */
package lpx.ijp.plg.measure

import lpx.ijp.lib.ImgF
import ij.text.TextPanel
import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg

class TextPanelReader(panel: TextPanel) {

  val colNames = panel.getColumnHeadings.split("\t")
  require(!colNames.isEmpty, "column headings not found")
  private val nCol = colNames.size
  private val lines = {
    // drop(1) skips the heading line, so only data rows remain.
    val ls = panel.getText.split("\n").drop(1)
    require(!ls.isEmpty, "empty"); ls
  }
  private val nLines = lines.size
  val colNameSyms = colNames.map(Symbol(_))

  def genIpFromSingleCol(colIdx: Int, numX: Int): (ImageProcessor, Int, Int) = {
    val useNumX = if (numX < 0) lines.size else numX
    // For example, with 10 lines and numX=4, the image is 4 by 3, and the last 2 pixels are
    // padding.
    val useNumY = math.ceil(lines.size.toFloat / useNumX).toInt
    val ipDst = ImgF.mk(useNumX, useNumY)

    ipDst.setValue(Double.NaN)
    // Pixels start as NaN, so both padding and cells that fail to parse stay NaN.
    ipDst.fill()
    var accErr = 0
    for (i <- 0 until lines.size) {
      try {
        ipDst.setf(i, lines(i).split("\t")(colIdx).toFloat)
      } catch {
        // Every failure counts as one error, whether the text is not a number or the line has too
        // few fields.
        case _: Throwable => accErr += 1
      }
    }
    val padSize = useNumX * useNumY - lines.size

    (ipDst, accErr, padSize)
  }

  def genIpFromAllCol(same: Boolean): ImageProcessor = {
    if (same) {
      // The image has one column per heading and one row per line. Missing or non-numeric cells
      // become NaN.
      ImgF.mkRet(nCol, nLines) { ipDst =>
        val (w, h) = UtilImg.dim(ipDst)
        for (y <- 0 until h) {
          val flds = lines(y).split("\t")
          for (x <- 0 until w) {
            try {
              ipDst.setf(x, y, flds(x).toFloat)
            } catch {
              case _: Throwable => ipDst.setf(x, y, Float.NaN)
            }
          }
        }
      }
    } else {
      // Rotating left and then flipping vertically transposes the table, so pixel (x, y) takes the
      // value of table cell (y, x) and each column becomes an image row.
      val ip = genIpFromAllCol(true).rotateLeft
      ip.flipVertical
      ip
    }
  }

}
