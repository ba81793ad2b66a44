/*
 * Supplies Fill's mkIp on a float canvas, where smaller groups are drawn later; e.g. the
 * third-largest group gets value 3.
 */
package lpx.ijp.plg.blob
import ij.process.ImageProcessor
import lpx.ijp.lib.PixGrp
import lpx.ijp.lib.ImgF

// 会根据 PixGrp 面积从大到小进行处理, 并从 1 开始填充
trait Step {
  def mkIp(numX: Int, numY: Int, pgs: Array[PixGrp]): ImageProcessor =
    ImgF.mkRet(numX, numY) { ip =>
      val step = 1.0f
      val sorted = pgs sortWith { _.size > _.size }
      for ((pg, i) <- sorted.zipWithIndex) {
        val v = i + step
        pg.drawToIpByFloat(ip, v)
      }
    }
}
