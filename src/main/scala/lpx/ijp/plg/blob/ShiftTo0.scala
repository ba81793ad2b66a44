/*
 * Decodes encoded pixel groups from one slice, shifts them with shiftTo0 and re-encodes the result
 * into a single slice.
 */
package lpx.ijp.plg.blob
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcSliToSli
import lpx.ijp.lib.PixGrpInStk

object ShiftTo0 extends ProcSliToSli {
  override def titlePostfix =
    mkTitle("shiftTo0")

  override def procSliToSli(ip: ImageProcessor) = {
    val pgs = PixGrpInStk.decodeFromIp(ip)
    pgs.shiftTo0.encodeToIp
  }
}
