/*
 * Decodes encoded pixel groups and makes one stack slice per group in stored order, each drawn
 * alone at full size and labelled with its index, ignoring z.
 */
package lpx.ijp.plg.blob
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcSliToStk
import lpx.ijp.lib.PixGrpInStk
import lpx.ijp.lib.UtilImg

object FillBlobToSli extends ProcSliToStk {
  override def titlePostfix =
    mkTitle("flbs")

  override def procSliToStk(ip: ImageProcessor): ImageStack = {
    val pgs = PixGrpInStk.decodeFromIp(ip)
    UtilImg.mkIst(pgs.pgzs.length) { i =>
      val pgz = pgs.pgzs(i)
      val ip = pgz.pg.mkIp(pgs.numX, pgs.numY)
      (ip, "%s" format i)
    }
  }
}
