/*
 * Builds a synthetic benchmark input and measures its flow. A 512×512 8-bit image gets a grid of
 * horizontal and vertical lines, one every 8 pixels, each with a shuffled intensity. That image is
 * turned into a rotating stack and saved as OUT.tif. The stack then goes through Flow, and the
 * text result is written to OUT.flow.
 */
package lpx.ijp.plg.flow

import ij.ImageStack
import ij.process.ImageProcessor

import lpx.ijp.lib.Img8
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.Util
import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.range_effect.Effects
import lpx.ijp.plg.range_effect.Ops
import lpx.ijp.plg.range_effect.RangeEffect

object BenchCmd extends AppBase {
  private val imgWidthAndHeight = 512
  private val borderStep = 8

  override def main(args: Array[String]): Unit = {
    //
    // Parsing args
    //
    if (args.length != 2) {
      usage(
          "<widthXy> <stepXy>"
      )
    }
    // Grid of horizontal and vertical lines with shuffled intensities
    val ipTestPattern = Img8.mkRet(imgWidthAndHeight, imgWidthAndHeight) { ipBench =>
      // Shuffles the 64 line positions 0, 8, …, 504 to serve as intensities, so each value is used
      // exactly once.
      val intensities = RngBase().shuffle((0 until imgWidthAndHeight by borderStep).toArray)
      for ((i, intensity) <- (0 until imgWidthAndHeight by borderStep).zip(intensities)) {
        // The modulo keeps values within 0–254, so 504 becomes 249 and 256 becomes 1.
        ipBench.setValue(intensity % 255)
        ipBench.drawLine(0, i, imgWidthAndHeight, i);
        ipBench.drawLine(i, 0, i, imgWidthAndHeight);
      }
    }
    val istTestPattern = rotate(ipTestPattern)
    UtilImg.saveAs(istTestPattern, "OUT.tif")
    //
    val result = new Flow(istTestPattern, Util.toIntWithDefault(args(0), 32), Util.toIntWithDefault(args(1), 16), -1, 1, true, None, -1, -1, 1).measure(false)
    UtilFile.string2file(result.updateTitle("bench").prepareStr.lines.get, "OUT.flow")
  }

  private def rotate(ipSrc: ImageProcessor): ImageStack = {
    // Calls the rotate effect with 360 and an additive stepper of 1 starting at 0, producing a
    // stack of rotated copies.
    RangeEffect.procSli(ipSrc, Effects.Rotate, 360, Ops.Add.mkStepper(1d), 0d, false)
  }
} // BenchCmd
