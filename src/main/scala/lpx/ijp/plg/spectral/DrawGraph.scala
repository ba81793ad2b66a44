/*
 * Draws each positive link of a graph image as a line between its two dots' coordinates, using the
 * link weight as the pixel value.
 */
package lpx.ijp.plg.spectral

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgF, ProcSliToSli}

class DrawGraph(givenX: Int, givenY: Int)
  extends ProcSliToSli {
  def titlePostfix = mkTitle(Seq("drawGraph"))

  def procSliToSli(ip: ImageProcessor) = {
    val matIp = new MatrixByIp(ip)
    ImgF.mkRet(matIp.getDstXy(givenX, givenY))(ipDst => {
      // Ascending order draws heavier links last, so they stay on top where lines cross.
      for ((startX, startY, stopX, stopY, weight) <- matIp.ascendingSortedXyxyw) {
        ipDst.setValue(weight)
        ipDst.drawLine(startX, startY, stopX, stopY)
      }
    })
  }
}
