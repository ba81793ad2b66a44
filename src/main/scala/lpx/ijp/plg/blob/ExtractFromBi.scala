/*
 * Finds 4- or 8-connected blobs on every slice of a binary stack, tags each with its slice index,
 * merges all slices' groups and encodes them into one output slice.
 */
package lpx.ijp.plg.blob
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcStkToSli
import lpx.ijp.lib.PixGrpInStk
import lpx.ijp.lib.PixGrp
import lpx.ijp.lib.PixGrpWithZ
import lpx.ijp.lib.UtilImg

class ExtractFromBi(connect8: Boolean) extends ProcStkToSli {
  override def titlePostfix =
    mkTitle("blob", if (connect8) '8' else '4')

  override def procStkToSli(ist: ImageStack) = {
    // reduceLeft needs at least one slice and merges slice groups in z order.
    val pgs = UtilImg.mapIstZ(ist, fromSli _) reduceLeft { _ merge _ }
    pgs.encodeToIp
  }

  private def fromSli(ip: ImageProcessor, z: Int) =
    new PixGrpInStk(ip.getWidth, ip.getHeight,
      PixGrp.getBlobs(ip, connect8) map { pg => new PixGrpWithZ(pg, z) })
}
