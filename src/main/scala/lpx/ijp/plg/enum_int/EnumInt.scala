/*
 * Replaces each pixel with the rank of its value among the distinct values found, pooled over the
 * whole stack or per slice. A value-to-rank map is built first, then every pixel is looked up in
 * it, and the output base follows the count of distinct values.
 */
package lpx.ijp.plg.enum_int

import ij.ImageStack
import scala.collection.mutable
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import ij.process.ImageProcessor

class EnumInt(combineStack: Boolean) extends ProcStk {
  override def titlePostfix = "ei"

  /* --------------------------------------------------
   * private
   * -------------------------------------------------- */

  private def accToHash(ip: ImageProcessor, h: mutable.HashMap[Float, Int]) = 0 until ip.getPixelCount() foreach { i => h += ip.getf(i) -> 0 }
  /**
   * Replaces the zero placeholders with ascending ranks, so keys 5.0, 2.0, 9.0 map to 1, 0, 2.
   */
  private def setOrder(h: mutable.HashMap[Float, Int]) = h ++= h.keys.toArray.sorted.zipWithIndex

  private def mkEnumIp(h: Map[Float, Int], ipSrc: ImageProcessor, imgBase: ImgBase) = {
    imgBase.mkRet(ipSrc) { ipDst => 0 until ipSrc.getPixelCount() foreach { i => ipDst.setf(i, h(ipSrc.getf(i))) } }
  }

  private def hash2imgBase(h: Map[Float, Int]) = ImgBase.binSize2base(h.size)

  private def hashArr2imgBase(hs: Array[Map[Float, Int]]) = ImgBase.binSize2base(hs.map(_.size).max)

  /* --------------------------------------------------
   * override
   * -------------------------------------------------- */

  override def procStk(ist: ImageStack) = if (combineStack) {
    // One shared map collects values from every slice, so iteration is single-threaded.
    val h = Util.accMap[Float, Int] { h => UtilImg.iterIstSingleThr(ist) { accToHash(_, h) }; setOrder(h) }.toMap
    UtilImg.ist2ist(ist) { mkEnumIp(h, _, hash2imgBase(h)) }
  } else {
    val hs = UtilImg.mapIst(ist) { ip => Util.accMap[Float, Int] { h => accToHash(ip, h); setOrder(h) }.toMap }
    // The largest per-slice count sets one base for all output slices.
    val imgBase = hashArr2imgBase(hs)
    UtilImg.ist2istZ(ist) { (ip, z) => mkEnumIp(hs(z), ip, imgBase) }
  }

  def procSliOnly(ip: ImageProcessor) = {
    val h = Util.accMap[Float, Int] { h => accToHash(ip, h); setOrder(h) }.toMap
    mkEnumIp(h, ip, hash2imgBase(h))
  }
}
