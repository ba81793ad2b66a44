/*
 * Splits an RGB slice into its three channels and turns each one into a mask whose marked pixels
 * are 255. The mode is chosen with drawMode, and each channel gets its own value. In 'thr mode,
 * each pixel is kept by brightness. In 'numDots mode, each located dot is ranked by its
 * brightness. The three masks are then merged back into one colour image.
 */
package lpx.ijp.plg.band_scatter

import ij.process.ImageProcessor
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgC

private[plg] final class PreprosessPostDraw(
  drawMode: Symbol, red: Int, green: Int, blue: Int) extends ProcConv {

  /**
   * The title records the mode and all three channel values, so outputs made with different
   * settings get distinct titles.
   */
  def titlePostfix: String = mkTitle(Seq("ppd", drawMode, red, green, blue))

  def procSli(ipSrc: ImageProcessor): ImageProcessor = {
    val (ipr, ipg, ipb) = ImgC split ipSrc
    (drawMode: @unchecked) match {
      case 'thr =>
        ImgC merge (
          procChThr(ipr, red),
          procChThr(ipg, green),
          procChThr(ipb, blue))
      case 'numDots =>
        ImgC merge (
          procChDot(ipr, red),
          procChDot(ipg, green),
          procChDot(ipb, blue))
    }
  }

  import Img8.mkRet

  private[this] def procChThr(ipSrc: ImageProcessor, thr: Int): ImageProcessor = mkRet(ipSrc) { ipDst =>
    // A threshold below 1 marks nothing. With thr 100, a pixel of 100 is set to 255 and one of 99
    // is left as mkRet supplies it.
    if (thr >= 1)
      for (i <- 0 until ipSrc.getPixelCount)
        if (ipSrc.getf(i) >= thr) ipDst set (i, 255)
  }

  // keeps only the numDot brightest dots of the channel
  private[this] def procChDot(ipSrc: ImageProcessor, numDot: Int): ImageProcessor = mkRet(ipSrc) { ipDst =>
    // A count below 1 marks nothing, and locateDots is not called at all.
    if (numDot >= 1) {
      val allDots = ForDotsLocater.locateDots(ipSrc, true)
      // Sorting on the negated intensity puts the brightest dot first. If the channel has fewer
      // dots than numDot, take keeps them all.
      val selectedDots = allDots.
        map(loc => new DotWithIntensity(loc, ipSrc getf (loc.x, loc.y))).
        sortBy(-_.intensity).
        take(numDot).
        map(_.loc)
      for (dot <- selectedDots) ipDst.set(dot.x, dot.y, 255)
    }
  }

}
