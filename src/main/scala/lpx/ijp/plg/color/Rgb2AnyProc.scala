package lpx.ijp.plg.color

import ij.ImageStack
import lpx.ijp.lib.{ ProcStk, UtilImg, ImgC }

/** Sequentially process an RGB color stack and display the results.
  *
  * @param bandNames names of the resulted bands
  * @param singleStk true if the result should be a single stack */
final class Rgb2AnyProc(
  impTitle: String,
  colorSpaceSym: Symbol,
  bandNames: Array[String],
  singleStk: Boolean
) extends ProcStk {
  /**
   * In single-stack mode the title joins every band name; otherwise only the first band's name is
   * used, because only the first stack is returned.
   */
  def titlePostfix = if (singleStk) mkTitle(colorSpaceSym, bandNames.mkString("_")) else mkTitle(colorSpaceSym, bandNames.head)
  def procStk(ist: ImageStack) = {
    val (ists, titles) = procRgb2Triplet(ist) unzip

    // The first stack is returned to the caller, so only the remaining stacks are shown as
    // separate windows.
    for (((stk, _), i) <- (ists zip titles).zipWithIndex drop 1)
      UtilImg.show(stk, mkTitle(impTitle, colorSpaceSym, bandNames(i)))

    ists.head
  }

  private def procRgb2Triplet(ist: ImageStack) = {
    require(ImgC is ist, "RGB image is required")
    val istsDst = new Rgb2ColorSpace(singleStk) procStk (ist, colorSpaceSym)

    // A single stack carries all bands, so it pairs with one concatenated name.
    if (singleStk) Array((istsDst(0), (bandNames mkString "")))
    else istsDst zip bandNames
  }
}
