/*
 * Supplies Fill's mkIp by drawing every group with 255 on an 8-bit canvas, so overlaps merge.
 */
package lpx.ijp.plg.blob
import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.PixGrp

trait Overwrite {
  def mkIp(numX: Int, numY: Int, pgs: Array[PixGrp]): ImageProcessor =
    Img8.mkRet(numX, numY) { ip =>
      pgs foreach { _.drawToIp(ip, 255) }
    }
}
