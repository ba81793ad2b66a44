/*
 * Offers an integMode choice of 'dir2 or 'dir4 for gray images and returns an IntegMaker built for
 * the chosen symbol.
 */
package lpx.ijp.plg.integ

import ij.ImagePlus

import lpx.ijp.lib.LpxPlugIn

object Ijp
extends LpxPlugIn {

  // Parameters -----------------------------------------------------
  private val mode = arg("integMode", Seq('dir2, 'dir4))

  // Main --------------------------------------------------------------
  def config(argStr: String) = runWithGray { imp: ImagePlus =>
    input(mode, sep0, overwrite)
    new IntegMaker(mode.getSym)
  }
}
