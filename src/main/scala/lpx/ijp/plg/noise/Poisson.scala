package lpx.ijp.plg.noise

import scala.annotation.tailrec

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.rng.RngBase

/**
 * @param numOrPercent
 * if < 0, arg is percent
 * @param scaleToOrg
 * scales intensity to original image by 
 * dividing total intensity by number of photons (which each photon gets same intensity).
 * if false, each detected photon's intensity is 1.
 */
final class Poisson(numOrPercent: Double, scaleToOrg: Boolean) extends RngProvider {
  def titlePostfix = mkTitle("poisson", numOrPercent)

  def procSliWithRng(ip: ImageProcessor, rnd: RngBase) = ImgF.mkRet(ip){ipDst =>
    val imgSize = ip.getPixelCount
    // search needs at least two entries, since it returns right only once left and right are
    // adjacent.
    require(imgSize >= 2, "imgSize must be >= 2")
    var sum = 0f
    // Running sum of intensity; non-positive pixels add no weight.
    val acc = (0 until imgSize).map{i =>
      val v = ip.getf(i)
      if (v > 0) sum += v
      sum
    }
    val total = sum
    val accIntensities = acc.toArray
    // Negative is a percent of total intensity, e.g. -10 with total 5000 gives 500 photons.
    val numPhoton = (
        if (numOrPercent < 0) (-numOrPercent / 100 * total)
        else numOrPercent
      ).round.toInt
    val addVal =
      // With scaleToOrg the photons add back up to total. With zero photons the division is
      // unused, because the loop below never runs.
      if (scaleToOrg) total / numPhoton
      else 1f
    var j = 0
    while (j < numPhoton){
      // A uniform point in [0, total) lands on a pixel with odds in proportion to its intensity.
      val acc = rnd.nextFloat * total
      val tgtIdx = search(0, imgSize - 1, accIntensities, acc)
      ipDst.setf(tgtIdx, ipDst.getf(tgtIdx) + addVal)
      j += 1
    }
  }

  @inline
  @tailrec
  private[this] final 
  def search(left: Int, right: Int, accIntensities: Array[Float], acc: Float): Int = {
    if (left + 1 < right){
      val mid = (left + right) / 2
      if (accIntensities(mid) > acc)
        search(left, mid, accIntensities, acc)
      else
        search(mid, right, accIntensities, acc)
    } else if (accIntensities(left) > acc) left else right
  }
}
