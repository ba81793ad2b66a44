/*
 * Labels one traced cross in a new 8-bit image of the same size. The start pixel gets 1, and the
 * up, down, left and right arms get 2 to 5. The start comes from the point ROI or, without one,
 * the image centre; where arms overlap, a later label overwrites an earlier one.
 */
package lpx.ijp.plg.dyn_prg_seg

import ij.gui.Roi
import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoi

class PreprocessType1(
  optRoi: Option[Roi], aboveZero: Boolean, maxTrace: Int
) extends ProcConv {
  // Checked at construction, so a non-point ROI fails before any slice is processed.
  optRoi.foreach { roi => require(UtilRoi.isPoint(roi), "point roi required") }

  def titlePostfix =
    mkTitle("dpsPre1", aboveZero, maxTrace)

  def procSli(ip: ImageProcessor) = Img8.mkRet(ip) { ipRet =>
    val (numX, numY) = UtilImg.dim(ip)
    require(numX >= 2 && numY >= 2, "1d image not supported")

    // 始点の決定
    val (fromX, fromY) = optRoi match {
      case Some(roi) => UtilRoi.roi2xy(roi) match {
        case (x, y) =>
          // A point on the image border fails here, before the tracer's own window check.
          assert(x != 0 && x != (numX - 1) && y != 0 && y != (numY - 1))
          (x, y)
      }
      case None => (numX / 2, numY / 2)
    }

    // 始点の書き込み
    ipRet.set(fromX, fromY, 1)

    val ppTraced = PreprocessTracer.trace(ip, fromX, fromY, maxTrace, aboveZero)
    for ((x, y) <- ppTraced.up) ipRet.set(x, y, 2)
    for ((x, y) <- ppTraced.down) ipRet.set(x, y, 3)
    for ((x, y) <- ppTraced.left) ipRet.set(x, y, 4)
    for ((x, y) <- ppTraced.right) ipRet.set(x, y, 5)
  }
}
