/*
 * Re-encodes a chain-code slice after replacing each chain's z with its position in parse order:
 * 0, 1, 2 and so on.
 */
package lpx.ijp.plg.chain_code

import ij.process.ImageProcessor
import lpx.ijp.lib._

private object RenumZ extends ProcSliToSli {
  def titlePostfix = "ccRZ"
  def procSliToSli(ip: ImageProcessor) = {
    val ccInStk = Parse(ip)
    val renumCczs = for ((ccz, i) <- ccInStk.cczs.zipWithIndex) yield
      ccz.copy(z = i)
    ccInStk.copy(cczs = renumCczs).toIp
  }
}
