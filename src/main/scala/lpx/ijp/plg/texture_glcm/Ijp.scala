/*
 * Declares the GLCM plug-in's arguments, requires an 8-bit gray image, and builds the processor
 * picked by glcmMode.
 */
package lpx.ijp.plg.texture_glcm

import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.Img8

/**Texture features based on Gray Level Co-occurrence Matrix(GLCM).*/
object Ijp extends LpxPlugIn {
  private val mode = arg("glcmMode", Seq('toImgMra, 'toImgMraRotationInvariant, 'toResultWin))
  private val stkGlobal = arg("stkGlobal", false)
  private val sep1 = arg("-- toImg* --")
  private val maxLevel = arg("maxLevel", 0)
  private val shrink = arg("shrink", 0.5)
  private val verbose = arg("verbose", false)
  private val sep2 = arg("-- toResultWin --")
  private val dx = arg("dx", 1)
  private val dy = arg("dy", 0)

  override def config(argStr:String) = runWithGray{imp => {
    assert(Img8.is(imp), "GRAY8 required")
    input(mode, stkGlobal, sep1, maxLevel, shrink, verbose, overwrite, sep2, dx, dy)

    // maxLevel, shrink and verbose feed only the two image modes, and dx and dy only toResultWin;
    // stkGlobal goes to all three, while sep1 and sep2 carry only labels.
    mode.getSym match {
      case 'toImgMra => new ToImgMra(stkGlobal(), maxLevel(), shrink(), verbose())
      case 'toImgMraRotationInvariant => new ToImgMraRotationInvariant(stkGlobal(), maxLevel(), shrink(), verbose())
      case 'toResultWin => new ToResultWin(stkGlobal(), dx(), dy())
    }
  }}
}
