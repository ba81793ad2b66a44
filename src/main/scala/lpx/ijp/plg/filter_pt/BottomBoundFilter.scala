package lpx.ijp.plg.filter_pt

import ij.process.ImageProcessor

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcConv

/** filter that replaces pixel values lower than `bottom` with the result of `boundBottom` */
abstract class BottomBoundFilter(bottom: Float) extends ProcConv {
  def methodName: String
  def boundBottom(v: Float, bottom: Float): Float
  override def titlePostfix: String = mkTitle(Seq("bottomBound", methodName, bottom))
  override def procSli(ip: ImageProcessor): ImageProcessor = {
    ImgF.mkRet(ip, ipDst => {
      Range(0, ip.getPixelCount).foreach((i) => {
        val v = ip.getf(i)
        // NaN pixels fail the comparison and are copied unchanged. Only values strictly below
        // bottom go through boundBottom.
        ipDst.setf(i, if (v < bottom) boundBottom(v, bottom) else v)
      })
    })
  }
}
