/*
 * Decodes encoded pixel groups from one slice into a stack of maxZ + 1 slices, each labelled with
 * its z and drawn by the mixed-in mkIp from that z's groups.
 */
package lpx.ijp.plg.blob
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.PixGrp
import lpx.ijp.lib.ProcSliToStk
import lpx.ijp.lib.PixGrpInStk
import lpx.ijp.lib.UtilImg

abstract class Fill extends ProcSliToStk {
  override final def titlePostfix =
    mkTitle("fl")

  override final def procSliToStk(ip: ImageProcessor): ImageStack = {
    val pgs = PixGrpInStk.decodeFromIp(ip)
    UtilImg.mkIst(pgs.maxZ + 1) { z =>
      val ip1 = mkIp(pgs.numX, pgs.numY, pgs.filterByZ(z).pgzs map { _.pg })
      (ip1, "%s" format z)
    }
  }

  def mkIp(numX: Int, numY: Int, pgs: Array[PixGrp]): ImageProcessor
}
