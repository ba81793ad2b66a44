/*
 * Moves every pixel toward zero by thr and sets values within thr of zero to zero. Each result is
 * written into ipDst by linear pixel index.
 */
package lpx.ijp.plg.filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.ImgA

class RoundNearZero(thr: Float) extends ProcConv {
   def titlePostfix   = mkTitle("rnz", thr)
   def procSli(ip: ImageProcessor): ImageProcessor = ImgA.mkRet(ip) { ipDst =>
      var i = 0; val n = ip.getPixelCount
      while (i < n) {
         val v = ip.getf(i)
         // With thr 0.5, 2.0 gives 1.5, -2.0 gives -1.5, and 0.2 gives 0.
         val vr = if (v >= thr) v - thr else if (v <= -thr) v + thr else 0f
         ipDst.setf(i, vr)
         i += 1
      }
   }
}
