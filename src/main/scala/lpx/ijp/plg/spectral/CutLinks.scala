/*
 * Keeps only the strongest links of a graph image and rebuilds the matrix image from them through
 * MatrixByIp.
 */
package lpx.ijp.plg.spectral

import ij.process.ImageProcessor
import lpx.ijp.lib.ProcSliToSli

class CutLinks(wantNumGiven: Double) extends ProcSliToSli {
  def titlePostfix = mkTitle(Seq("cutLinks", wantNumGiven))

  def procSliToSli(ip: ImageProcessor) = {
    val matIp = new MatrixByIp(ip)
    val links = matIp.xyxyw
    // A negative value is an absolute count, otherwise it is a fraction of the links: -100 keeps
    // 100, and 0.5 with 30 links keeps 15.
    val wantNum = if (wantNumGiven < 0) math.round(math.abs(wantNumGiven)).toInt
    else math.round(wantNumGiven * links.length).toInt
    if (links.length <= wantNum) {
      matIp.setXyxyw(links)
    } else {
      matIp.setXyxyw(matIp.descendingSortedXyxyw.take(wantNum))
    }
  }
}
