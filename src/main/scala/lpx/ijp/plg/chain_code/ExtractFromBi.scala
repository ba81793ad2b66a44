/*
 * Traces chain codes in each slice of a binary stack, tags them with the slice index, merges them
 * all and encodes the result as one chain-code slice.
 */
package lpx.ijp.plg.chain_code

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib._
import UtilImg._

private final class ExtractFromBi(connect8: Boolean) extends ProcStkToSli {
  def titlePostfix = mkTitle("cc", if (connect8) '8' else '4')
  def procStkToSli(is: ImageStack) = mapIstZ(is){fromSli}.reduceLeft(_ merge _).toIp
  private val extractor: ChainCodeExtractor = if (connect8) ChainCodeExtractor8 else ChainCodeExtractor4
  def fromSli(ip: ImageProcessor, z: Int) = {
    val (w, h) = dim(ip)
    // Any nonzero pixel is foreground, and the array is indexed [y][x].
    val bools = Array.tabulate(h, w){(y, x) => ip.getf(x, y) != 0}
    new ChainCodesInStk(w, h, extractor.get(bools).map(cc => new ChainCodeWithZ(cc, z)))
  }
}
