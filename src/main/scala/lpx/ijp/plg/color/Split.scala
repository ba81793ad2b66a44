/*
 * Splits an image stack by exact colour. For each reference RGB triple it builds an 8-bit stack
 * marking matching pixels with 255 and shows it as "split" plus the reference's index.
 */
package lpx.ijp.plg.color

import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor

import lpx.ijp.lib.Img8;
import lpx.ijp.lib.LpxPlugIn;
import lpx.ijp.lib.ProcNotShow;
import lpx.ijp.lib.UtilColorSpace;
import lpx.ijp.lib.UtilImg;

/** Split color image by color type. */
final class Split(refs:Array[(Int, Int, Int)])
    extends ProcNotShow {

  def proc(ist:ImageStack, imp:ImagePlus, kbl:LpxPlugIn):Unit = {
    val (w, h, nSli) = UtilImg dim ist
    val numXy = w * h
    for ((ref, i) <- refs.zipWithIndex) {
      val rgbInt = UtilColorSpace.RgbObj bytesTuple2int ref
      val istDst = UtilImg.ist2ist(ist) { ip => {
        Img8.mkRet(ip) { ipDst => {
          0 until numXy foreach { i =>
            // Masking drops the top byte so only the 24 RGB bits must match exactly; non-matching
            // pixels are left as Img8.mkRet created them.
            if ((ip.get(i) & 0x00ffffff) == rgbInt) ipDst.set(i, 0xff)
          }
        }}
      }}
      UtilImg.show(istDst, imp, "split" + i)
    }
  }
}
