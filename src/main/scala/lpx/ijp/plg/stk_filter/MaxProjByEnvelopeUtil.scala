/*
 * Builds a map of the slice index where each pixel peaks in the stack, using the global, first or
 * last peak finder, and can replace peaks lying on the top or bottom slice with inpainted values.
 */
package lpx.ijp.plg.stk_filter
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import ij.ImageStack
import lpx.ijp.plg.filter2d.InpaintingPixAverage
import lpx.ijp.lib.ImgPrj

object MaxProjByEnvelopeUtil {
  def findPeakZ(ist: ImageStack, peakFinder: Symbol, ignoreTopBot: Boolean): ImageProcessor = {
    // Any symbol other than these three throws a MatchError.
    val ipPeakZ: ImageProcessor = peakFinder match {
      case 'global => ImgPrj.prjMaxWithZ(ist).ipZ
      case 'first  => ImgPrj.prjFirstPeakWithZ(ist).ipZ
      case 'last   => ImgPrj.prjLastPeakWithZ(ist).ipZ
    }
    
    // Peaks on slice 0 or the last slice are turned into holes and then filled from neighbours.
    if (ignoreTopBot) {
      val ipIgnoreTop = ImgF.PixelWise.argToNan(0, ipPeakZ)
      val ipIgnoreTopBot = ImgF.PixelWise.argToNan(ist.getSize - 1, ipIgnoreTop)
      // Fill the holes
      new InpaintingPixAverage(None) procSli ipIgnoreTopBot
    } else {
      ipPeakZ
    }
  }
}
