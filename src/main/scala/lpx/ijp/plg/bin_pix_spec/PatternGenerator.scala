/*
 * Builds a stack of every 3x3 binary pattern, one slice per code value, labelled with that value;
 * the input stack is not read. Slice i draws code i with the bit layout of IpPixSpec.code3x3 or
 * codeNei, so code images can be read back against it.
 */
package lpx.ijp.plg.bin_pix_spec

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib._

final class PatternGenerator(sym: Symbol) extends ProcStk {
  override def titlePostfix = mkTitle("pat", sym)
  /**
   * Bit loc maps to column loc % 3 and row loc / 3, e.g. bit 4 to the centre (1, 1).
   */
  private def genIp3x3(code: Int): ImageProcessor = {
    Img8.mkRet((3, 3)){ ipDst =>
      def set(loc: Int): Unit = {
        val mask = 1 << loc
        if ((code & mask) != 0) ipDst.set(loc % 3, loc / 3, 255)
      }
      (0 until (3 * 3)).foreach{i => set(i)}
    }
  }
  private def genIpNei(code: Int, center: Int): ImageProcessor = {
    Img8.mkRet((3, 3)){ ipDst =>
      ipDst.set(1, 1, center)
      if ((code & (1 << 0)) != 0) ipDst.set(0, 0, 255)
      if ((code & (1 << 1)) != 0) ipDst.set(1, 0, 255)
      if ((code & (1 << 2)) != 0) ipDst.set(2, 0, 255)
      if ((code & (1 << 3)) != 0) ipDst.set(2, 1, 255)
      if ((code & (1 << 4)) != 0) ipDst.set(2, 2, 255)
      if ((code & (1 << 5)) != 0) ipDst.set(1, 2, 255)
      if ((code & (1 << 6)) != 0) ipDst.set(0, 2, 255)
      if ((code & (1 << 7)) != 0) ipDst.set(0, 1, 255)
    }
  }
  def procStk(istDummy: ImageStack) = ImgA.mkEmptyIstRet(3, 3){ istDst =>
    def iterCode(n: Int)(code2ip: Int => ImageProcessor): Unit = {
      (0 until n).foreach{i =>
        istDst.addSlice(String.valueOf(i), code2ip(i))
      }
    }
    sym match {
      // 2^9 = 512 slices for the 3x3 code and 2^8 = 256 for the neighbour codes, with the centre
      // fixed at 255 or 0.
      case 'genPattern3x3 => iterCode(2 * 2 * 2 * 2 * 2 * 2 * 2 * 2 * 2)(genIp3x3)
      case 'genPatternNeiCenter1 => iterCode(2 * 2 * 2 * 2 * 2 * 2 * 2 * 2)(genIpNei(_, 255))
      case 'genPatternNeiCenter0 => iterCode(2 * 2 * 2 * 2 * 2 * 2 * 2 * 2)(genIpNei(_, 0))
    }
  }
}
