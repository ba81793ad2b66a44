/*
 * Turns each slice of a binary image into a 16-bit code image, using the neighbourhood code the
 * symbol names.
 */
package lpx.ijp.plg.bin_pix_spec

import ij.process.ImageProcessor

final class Coder(sym: Symbol, outIs0: Boolean) extends WithTitle(sym) {
  override def procSli(ip: ImageProcessor) = {
    val ps = new IpPixSpec(ip, !outIs0)
    sym match {
      case 'code3x3 => ps.mkIp16By(ps.code3x3)
      case 'codeNei => ps.mkIp16By(ps.codeNei)
      case 'codeBlobId => ps.mkIp16By(ps.codeBlobId)
    }
  }
}
