/*
 * Parses eleven command-line arguments into capture settings and passes a CaptureDriver plus the
 * save options to Capture, which captures and saves the frames. Numeric and boolean arguments fall
 * back to their listed defaults through the Util conversion helpers. The save format becomes a
 * Symbol, and the destination becomes a Name.
 */
package lpx.ijp.plg
package capture

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile._

/**
 * capture RGB screen and save to image files.
 */
object CaptureCmd extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.length != 11)
      usage( """<startX:0> <startY:0> <width:-1> <height:-1> <iter:-1> """ +
      """<sleepMs:100> <saveFormat:png|tiff|jpeg> <filenameInc:t|f> """ +
        """<skipThr:-1> <cmpStep:1> <dstDir>""")
        
    val startX = Util.toIntWithDefault(args(0), 0)
    val startY = Util.toIntWithDefault(args(1), 0)
    val width = Util.toIntWithDefault(args(2), -1)
    val height = Util.toIntWithDefault(args(3), -1)
    val iter = Util.toIntWithDefault(args(4), -1)
    val sleepMs = Util.toIntWithDefault(args(5), 100)
    // Only png, tiff and jpeg, in any letter case, are mapped to a Symbol; there is no other case.
    val saveFormat = args(6).toLowerCase match {
      case "png" => 'png
      case "tiff" => 'tiff
      case "jpeg" => 'jpeg
    }
    val filenameInc = Util.toBooleanWithDefault(args(7), true)
    val skipThr = Util.toDoubleWithDefault(args(8), -1)
    val cmpStep = Util.toIntWithDefault(args(9), 1)
    val dstDir = new Name(args(10))
    
    Capture(
      new CaptureDriver(startX, startY, width, height, iter, sleepMs),
      saveFormat, dstDir, filenameInc, skipThr, cmpStep)
  }
}
