package lpx.ijp.lib

import ij.IJ
import ij.process.{FHT, FloatProcessor, ImageProcessor}

/**
 * Stand-in for the class through which plg/registration's stackReg__ mode hands on to an outside
 * ImageJ stack-registration plug-in (loaded by name, offered only when present; no registry serves
 * it). Registers the slices of the current image by translation: each slice is moved onto the one
 * before it, by the whole-pixel shift at the peak of their cross-correlation. Loaded by name from
 * plg/registration.
 */
final class StkReg {
  def run(): Unit = {
    val imp = IJ.getImage
    val ist = imp.getStack
    // FHT needs a power-of-2 square; twice the size keeps the correlation from wrapping round.
    val n = Iterator.iterate(2)(_ * 2).find(_ >= 2 * math.max(ist.getWidth, ist.getHeight)).get
    def fht(ip: ImageProcessor) = {
      val fp = new FloatProcessor(n, n)
      val src = ip.convertToFloat
      fp.insert(src, 0, 0)
      // Zero mean, so the padding does not pull the peak towards no shift.
      val mean = src.getStatistics.mean
      for (y <- 0 until ip.getHeight; x <- 0 until ip.getWidth) fp.setf(x, y, fp.getf(x, y) - mean.toFloat)
      val h = new FHT(fp)
      h.transform()
      h
    }
    var prev = fht(ist.getProcessor(1))
    var (sumX, sumY) = (0, 0)
    for (z <- 2 to ist.getSize) {
      val ip = ist.getProcessor(z)
      val cur = fht(ip)
      val corr = cur.conjugateMultiply(prev)
      corr.inverseTransform()
      val pixels = corr.getPixels.asInstanceOf[Array[Float]]
      val peak = pixels.indices.maxBy(pixels(_))
      // The peak at (px, py) means slice z matches the previous one moved by (px, py), modulo n.
      def signed(p: Int) = if (p < n / 2) p else p - n
      sumX -= signed(peak % n)
      sumY -= signed(peak / n)
      prev = cur
      ip.translate(sumX.toDouble, sumY.toDouble)
    }
    imp.updateAndDraw()
  }
}
