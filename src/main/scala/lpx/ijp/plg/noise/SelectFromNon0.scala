package lpx.ijp.plg.noise

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgA
import lpx.ijp.lib.rng.RngBase

/**
 * Keeps n randomly chosen non-zero pixels of each slice at their original values. Every other
 * pixel stays as ImgA.mkRet leaves it.
 */
final class SelectFromNon0(n: Int) extends RngProvider {
  def titlePostfix = mkTitle("sfn", n)

  def procSliWithRng(ip: ImageProcessor, rngen: RngBase) = 
    ImgA.mkRet(ip){ipDst =>
      val nonZeroPts = (0 until ip.getPixelCount).withFilter(i => ip.get(i) != 0).map(i => i).toArray
      RngBase().shuffle(nonZeroPts).take(n) foreach {p=> ipDst.set(p, ip.get(p))}
    }
}
