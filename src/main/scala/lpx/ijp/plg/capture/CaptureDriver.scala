/*
 * Grabs a fixed screen rectangle with java.awt.Robot in a loop and passes each frame, with a
 * zero-based counter, to a callback. The rectangle is fixed when the driver is built: a
 * non-positive width or height extends it from the start point to the screen edge. Assertions
 * reject negative starts and sizes that run past the screen. start runs until the callback returns
 * true or iter frames have been taken, sleeping sleepMs between frames.
 */
package lpx.ijp.plg
package capture

import java.awt.Rectangle
import java.awt.Robot
import ij.process.ColorProcessor
import ij.IJ
import ij.process.ImageProcessor

/**
 * @param iter if cb indicates cancel previously, this is ignored
 * @param sleepMs interval time for each capture
 */
class CaptureDriver(
  startX: Int,
  startY: Int,
  wantWidth: Int,
  wantHeight: Int,
  iter: Int,
  sleepMs: Double) {
  
  assert(
    startX >= 0 && startY >= 0 &&
    sleepMs >= 0,
    "invalid argument")
    
  private[this] val robot = new Robot()
  private[this] val (screenWidth, screenHeight) = {
    val dim = IJ.getScreenSize
    (dim.width, dim.height)
  }
  
  private[this] val captureWidth =
    // Example: on a 1920-wide screen with startX 100 and wantWidth -1, the capture width becomes
    // 1820.
    if (wantWidth <= 0) screenWidth - startX else wantWidth
    
  private[this] val captureHeight =
    if (wantHeight <= 0) screenHeight - startY else wantHeight
    
  assert(startX + captureWidth <= screenWidth, "width too large")
  assert(startY + captureHeight <= screenHeight, "height too large")
  
  private[this] val captureRectangle = {
    new Rectangle(startX, startY, captureWidth, captureHeight)
  }
  
  /**
   * @return true -> stopped by cb, false -> iter reached
   */
  def start(
    /**
     * @param Option[ImageProcessor] 
     *   Some -> captured image
     */
    cb: (Option[ImageProcessor], Int) => Boolean): Boolean = {
    
    var counter = 0
    while (true) {
      val ip = new ColorProcessor(robot.createScreenCapture(captureRectangle))
      if (cb(Some(ip), counter)) {
        return true
      } else {
        counter += 1
        // With iter 3, after the third frame counter is 3, so start returns false without
        // sleeping. With iter <= 0, this branch never stops the loop.
        if (iter <= 0 || counter < iter) {
          Thread.sleep(sleepMs.toLong)
        } else {
          return false
        }
      }
    }
    // Only satisfies the return type; the loop is left only through the returns above.
    throw new RuntimeException("unreachable")
  }
}
