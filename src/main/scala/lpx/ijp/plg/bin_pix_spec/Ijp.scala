/*
 * Plug-in entry point: it asks for the mode and its options, then returns the processor that
 * handles the slices. Count, pick and code modes map to Counter, Picker or PickerAll, and Coder.
 * The three genPattern codes instead give a PatternGenerator, which builds a fixed stack of 3x3
 * patterns and takes no outIs0.
 */
package lpx.ijp.plg.bin_pix_spec

import lpx.ijp.lib._

object Ijp extends LpxPlugIn {
  private val mode = arg("binPixMode", Seq(
    'count, 'pick, 'pickAll, 'code
  ))
  private val count = arg("count", Seq(
    'num1, 'num0, 'neiNum1, 'neiNum0, 'neiNumOut, 'neiBlob1, 'neiBlob0))
  private val pick = arg("pick", Common.pickSyms.toSeq)
  private val afterPick = arg("afterPick", Seq(
    'draw, 'white, 'black, 'flip
  ))
  private val code = arg("code", Seq(
    'code3x3, 'codeNei, 'codeBlobId,
    'genPattern3x3, 'genPatternNeiCenter1, 'genPatternNeiCenter0
  ))
  /**
   * True means pixels outside the image read as 0; IpPixSpec receives its negation as the outside
   * value.
   */
  val outIs0 = arg("outIs0", true)

  override def config(argStr: String) = runWithGray {imp =>
    input(mode, count, pick, afterPick, code, sep0, outIs0, overwrite)
    mode.getSym match {
      case 'count => new Counter(count.getSym, outIs0())
      case 'pick => new Picker(pick.getSym, afterPick.getSym, outIs0())
      case 'pickAll => new PickerAll(afterPick.getSym, outIs0())
      case 'code => code.getSym match {
        case 'genPattern3x3 => new PatternGenerator(code.getSym)
        case 'genPatternNeiCenter1 => new PatternGenerator(code.getSym)
        case 'genPatternNeiCenter0 => new PatternGenerator(code.getSym)
        case s => new Coder(s, outIs0())
      }
    }
  }
}
