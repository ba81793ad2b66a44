/*
 * Wraps the capture package's Ijp as an LpxPlugIn; config hands its argument string straight
 * through.
 */
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.capture.Ijp

final class LpxCapture extends LpxPlugIn {
  override def config(argStr : String) = Ijp.config(argStr)
}
