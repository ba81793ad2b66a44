/*
 * Turns each slice into an 8-bit count image, with one count per pixel chosen by the symbol.
 * Pixels outside the image count as foreground when outIs0 is false.
 */
package lpx.ijp.plg.bin_pix_spec

import ij.process.ImageProcessor

final class Counter(sym: Symbol, outIs0: Boolean) extends WithTitle(sym) {
  override def procSli(ip: ImageProcessor) = {
    val ps = new IpPixSpec(ip, !outIs0)
    sym match {
      case 'num1 => ps.mkIp8By(ps.countNum1)
      case 'num0 => ps.mkIp8By(ps.countNum0)
      case 'neiNum1 => ps.mkIp8By(ps.countNeiNum1)
      case 'neiNum0 => ps.mkIp8By(ps.countNeiNum0)
      // Depends only on the image size, not on pixel values.
      case 'neiNumOut => ps.mkIpNeiNumOut
      case 'neiBlob1 => ps.mkIp8By(ps.countBlob(_, _, true))
      case 'neiBlob0 => ps.mkIp8By(ps.countBlob(_, _, false))
    }
  }
}
