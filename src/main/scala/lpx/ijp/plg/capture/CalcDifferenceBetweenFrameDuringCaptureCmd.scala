/*
 * Captures the screen repeatedly through CaptureDriver and prints, for each frame, its counter and
 * the result of Capture.calcDifference between the previous and current frame. Pixels are compared
 * every cmpStep.
 */
package lpx.ijp.plg
package capture

import ij.process.ImageProcessor
import lpx.ijp.lib.Util

object CalcDifferenceBetweenFrameDuringCaptureCmd extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.size != 7)
      usage("<startX:0> <startY:0> <width:-1> <height:-1> " +
        "<iter:-1> <sleepMs:100> <cmpStep:1>")
        
    val startX = Util.toIntWithDefault(args(0), 0)
    val startY = Util.toIntWithDefault(args(1), 0)
    val width = Util.toIntWithDefault(args(2), -1)
    val height = Util.toIntWithDefault(args(3), -1)
    val iter = Util.toIntWithDefault(args(4), -1)
    val sleepMs = Util.toIntWithDefault(args(5), 100)
    val cmpStep = Util.toIntWithDefault(args(6), 1)
    
    // Holds the frame from the previous callback. It starts as None, so the first frame is
    // compared without a previous image.
    var ipPrevOpt: Option[ImageProcessor] = None
    new CaptureDriver(startX, startY, width, height, iter, sleepMs).start {
      (ipCurrOpt, counter) =>
        println("%s %s".format(
          counter,
          Capture.calcDifference(ipPrevOpt, ipCurrOpt, cmpStep)))
        ipPrevOpt = ipCurrOpt
        // Returning false never asks the driver to stop, so only iter ends the loop; with iter <=
        // 0 it runs until the process is killed.
        false
    }
  }
}
