/*
 * Plug-in entry that declares the capture settings as named arguments with defaults. config asks
 * for them and for a destination directory, then returns a deferred action that builds a
 * CaptureDriver and runs Capture with the chosen values.
 */
package lpx.ijp.plg
package capture

import lpx.ijp.lib._
import lpx.ijp.lib.UtilFile._

object Ijp extends LpxPlugIn {
  private[this] val startX = arg("startX", 0)
  private[this] val startY = arg("startY", 0)
  private[this] val width = arg("width", -1)
  private[this] val height = arg("height", -1)
  private[this] val iter = arg("iter", -1)
  private[this] val sleepMs = arg("sleepMs", 100.0)
  /**
   * Offers the png, tiff and jpeg Symbols, the same formats that CaptureCmd accepts.
   */
  private[this] val saveFormat = arg("saveToFileAs", Seq('png, 'tiff, 'jpeg))
  private[this] val filenameInc = arg("filenameIncrement", true)
  private[this] val skipThr = arg("skipThr", -1.0)
  private[this] val cmpStep = arg("cmpStep", 1)
  
  override def config(argStr: String): Option[() => Any] = {
    input(startX, startY, width, height, iter, sleepMs, saveFormat, filenameInc, skipThr, cmpStep)
    val dstDir = new Name(selectByDialog("select destination directory", "wd"))
    // The argument values are read only when the returned function runs, after input has been
    // called for them.
    Some(() => Capture(
      new CaptureDriver(startX(), startY(), width(), height(), iter(), sleepMs()),
      saveFormat.getSym, dstDir, filenameInc(), skipThr(), cmpStep()))
  }
}
