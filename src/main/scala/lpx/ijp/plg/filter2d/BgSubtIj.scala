/*
 * Removes a rolling-ball or paraboloid background from one slice with ImageJ's
 * BackgroundSubtracter, working on the processor that ImgBase(ip).dupRet supplies, and builds a
 * title suffix from all six settings.
 */
package lpx.ijp.plg.filter2d

import ij.plugin.filter.BackgroundSubtracter
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.ProcConv

final class BgSubtIj(radius: Double,
                     lightBg: Boolean,
                     paraboloid: Boolean = true,
                     presmooth: Boolean = false,
                     wantBg: Boolean = false,
                     correctCorners: Boolean = true) extends ProcConv {
  override def procSli(ip: ImageProcessor): ImageProcessor = {
    ImgBase(ip).dupRet(ip, false) { ipInSitu =>
      val bs = new BackgroundSubtracter
      // Stores the current pixels as the processor's snapshot before rollingBallBackground
      // overwrites them in place.
      ipInSitu.snapshot()
      bs.rollingBallBackground(ipInSitu, radius, wantBg, lightBg, paraboloid, presmooth, correctCorners)
    }
  }

  override def titlePostfix: String = mkTitle("bsi", radius, lightBg, paraboloid, presmooth, wantBg, correctCorners)
}
