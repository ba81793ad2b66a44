// Stands in for the mmorpho library (not served on Maven Central): the members plg/morpho calls.
package mmorpho

import ij.process.ImageProcessor

/** Grey-level erosion, dilation, opening and closing in place with a flat structuring element. */
final class MorphoProcessor(se: StructureElement) {

  def getSE(i: Int): StructureElement = se

  // erosion: min of f(p + b); dilation: max of f(p - b); outside pixels are skipped
  private def minMax(ip: ImageProcessor, isMin: Boolean): Unit = {
    val (w, h) = (ip.getWidth, ip.getHeight)
    val src = ip.duplicate()
    val sgn = if (isMin) 1 else -1
    for (y <- 0 until h; x <- 0 until w) {
      var v = if (isMin) Float.MaxValue else -Float.MaxValue
      for ((dx, dy) <- se.offsets) {
        val (xx, yy) = (x + sgn * dx, y + sgn * dy)
        if (xx >= 0 && xx < w && yy >= 0 && yy < h) {
          val s = src.getf(xx, yy)
          if (if (isMin) s < v else s > v) v = s
        }
      }
      if (v != Float.MaxValue && v != -Float.MaxValue) ip.setf(x, y, v)
    }
  }

  def erode(ip: ImageProcessor): Unit = minMax(ip, true)
  def dilate(ip: ImageProcessor): Unit = minMax(ip, false)
  def open(ip: ImageProcessor): Unit = { erode(ip); dilate(ip) }
  def close(ip: ImageProcessor): Unit = { dilate(ip); erode(ip) }

  def fastErode(ip: ImageProcessor): Unit = erode(ip)
  def fastDilate(ip: ImageProcessor): Unit = dilate(ip)
  def fopen(ip: ImageProcessor): Unit = open(ip)
  def fclose(ip: ImageProcessor): Unit = close(ip)
  def LineErode(ip: ImageProcessor): Unit = erode(ip)
  def LineDilate(ip: ImageProcessor): Unit = dilate(ip)
}
