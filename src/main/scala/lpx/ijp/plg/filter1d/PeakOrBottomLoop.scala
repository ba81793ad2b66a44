package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgPad.Loop

/** peak or bottom detection with the line padded by looping around its ends */
final class PeakOrBottomLoop(pickEq: Boolean, wantPeak: Boolean, axis: Symbol)
    extends ProcAxisSwapper(axis, Seq(if (wantPeak) "pkl" + (if (pickEq) "e" else "") else "btl" + (if (pickEq) "e" else ""))) {

  /**
   * This reuses the non-looping detector with the same settings, which tests the padded line.
   */
  private[this] val peakOrBottom = new PeakOrBottom(pickEq, wantPeak, axis)

  /**
   * The padding lets edge pixels be compared with the opposite end of the line.
   */
  def procSliHoriz(ip: ImageProcessor) = Loop.withPad(ip, 1, 0) {
    peakOrBottom.procSliHoriz(_)
  }
}
