/*
 * Counts, for each slice, how many pixels lie nearest to each pixel colour of a prototype image,
 * adding those counts into a float image laid out like the prototype. Prototype colours are
 * converted once to RGB or CIELAB coordinates at construction. Each input pixel is then matched by
 * a linear search over them using squared Euclidean distance, so the work per slice is input
 * pixels times prototype pixels.
 */
package lpx.ijp.plg.color

import ij.process.ImageProcessor

import lpx.ijp.lib.ImgF;
import lpx.ijp.lib.ProcConv;
import lpx.ijp.lib.UtilColorSpace;

/** Hist By Image. */
final class HistByImg(
    colorSpace:Symbol, ipPrototype:ImageProcessor
) extends ProcConv {

  private val prototypeXyzs:Array[(Float, Float, Float)] = (0 until ipPrototype.getPixelCount).map { i => getXyz(ipPrototype.get(i)) } .toArray

  def titlePostfix:String = mkTitle("histByImg", colorSpace)

  def procSli(ip:ImageProcessor):ImageProcessor = {
    ImgF.mkRet(ipPrototype) { ipRet =>
      0 until ip.getPixelCount foreach { i =>
        val value = ip.get(i)
        val nearIdx = getNearColorIndex(value)
        ipRet.setf(nearIdx, ipRet.getf(nearIdx) + 1)
      }
    }
  }

  private def getNearColorIndex(value:Int):Int = {
    var curBestIdx = 0
    var curBestDistSq = Float.MaxValue
    0 until ipPrototype.getPixelCount foreach { i =>
      val distSq = getDistSq(value, prototypeXyzs(i))
      // Strict less-than keeps the first index on ties, so duplicate prototype colours collect
      // their counts at the lowest index.
      if (distSq < curBestDistSq) {
        curBestDistSq = distSq
        curBestIdx = i
      }
    }
    curBestIdx
  }

  private def getDistSq(value:Int, refXyz:(Float, Float, Float)):Float = {
    val (x, y, z) = getXyz(value)
    val dx = x - refXyz._1
    val dy = y - refXyz._2
    val dz = z - refXyz._3
    dx * dx + dy * dy + dz * dz
  }

  private def getXyz(value:Int):(Float, Float, Float) = colorSpace match {
    case Symbol("rgb") => {
      val (r, g, b) = UtilColorSpace.RgbObj int2bytes value
      (r.toFloat, g.toFloat, b.toFloat)
    }
    case Symbol("cielab") => {
      val labObj = (UtilColorSpace.RgbObj fromInt value).toCieLab2
      (labObj.lStar.toFloat, labObj.aStar.toFloat, labObj.bStar.toFloat)
    }
  }
}
