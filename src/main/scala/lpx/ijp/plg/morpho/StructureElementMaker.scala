/*
 * Turns a shape symbol and radius, or a square image, into a factory for mmorpho StructureElements
 * and gives out a new MorphoProcessor on each request. The symbol is matched once, at
 * construction. An unknown symbol raises MatchError at that point, and the 'img case fails early
 * when the image is missing or not square.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util
import lpx.ijp.lib.ProcTitler
import ij.process.ImageProcessor
import mmorpho.MorphoProcessor
import mmorpho.Constants
import mmorpho.StructureElement

final class StructureElementMaker(sym: Symbol, radius: Float, ipOpt: Option[ImageProcessor] = None)
    extends ProcTitler {

  /**
   * The title part is built from the symbol and radius only, even in the 'img case.
   */
  val forTitle = mkTitle(sym, radius)
  // the first constructor argument is the mmorpho shape type code
  private[this] val make = sym match {
    case 'circle ⇒ () ⇒ new StructureElement(
      0, 1, radius, Constants.OFFSET0)
    case 'diamond ⇒ () ⇒ new StructureElement(
      1, 1, radius, Constants.OFFSET0)
    case 'square ⇒ () ⇒ new StructureElement(
      7, 1, radius, Constants.OFFSET0)
    case 'horLine ⇒ () ⇒ new StructureElement(
      4, 1, radius, Constants.OFFSET0)
    case 'verLine ⇒ () ⇒ new StructureElement(
      3, 1, radius, Constants.OFFSET0)
    case 'horPoints ⇒ () ⇒ new StructureElement(
      6, 1, radius, Constants.OFFSET0)
    case 'verPoints ⇒ () ⇒ new StructureElement(
      5, 1, radius, Constants.OFFSET0)
    case 'img ⇒
      val ip = ipOpt.getOrElse {
        throw new IllegalArgumentException("img must be specified")
      }
      val (numX, numY) = UtilImg dim ip
      require(numX == numY, "numX != numY")
      // Each pixel is rounded to an integer and written row by row, separated by spaces, with a
      // newline after the last column. This text is passed to the StructureElement string
      // constructor.
      val kernelStr = Util.withStrBuilder { sb ⇒
        for (y ← 0 until numY; x ← 0 until numX) {
          sb append ip.getf(x, y).round
          sb append " "
          if (x == numX - 1) sb append "\n"
        }
      }
      // The kernel text is printed to standard output once, when the maker is constructed.
      println(kernelStr)
      () ⇒ new StructureElement(kernelStr)
  }

  /**
   * Each call builds a new element and a new processor, so no two callers share mmorpho state.
   */
  def createMorphoProcessor() = new MorphoProcessor(make())

}
