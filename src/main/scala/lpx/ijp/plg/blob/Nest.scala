/*
 * Supplies Fill's mkIp on an 8-bit canvas where each group takes the opposite of its pixels'
 * majority value.
 */
package lpx.ijp.plg.blob
import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.PixGrp

// 会根据 PixGrp 面积从大到小进行处理. 对单个 PixGrp, 若其中非 0 像素占一半及以上, 则用 0 填充, 否则用 255 填充
trait Nest {
  def mkIp(numX: Int, numY: Int, pgs: Array[PixGrp]): ImageProcessor =
    Img8.mkRet(numX, numY) { ip =>
      val sorted = pgs sortWith { _.size > _.size }
      sorted foreach { pg =>
        import pg.{ size, xs, ys }
        val n = size
        // E.g. 5 of 10 pixels nonzero gives 0.5, so the group becomes 0, while 4 of 10 gives 255.
        val v = if ((0 until n).count { i => ip.get(xs(i), ys(i)) != 0 }.toDouble / n >= 0.5) 0 else 255
        0 until n foreach { i => ip.set(xs(i), ys(i), v) }
      }
    }
}
