package lpx.ijp.plg.vfc

import ij.IJ
import ij.ImageStack
import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {

  private val radius = arg("radius (capture range)", 10)
  private val gamma = arg("gamma (decay of magnitude)", 2.0)

  def config(argStr: String) = {
    val imp = IJ.getImage()
    input(radius, gamma, sep0, overwrite)
    // Only slice 1, the edge map, is processed; the result is a two-slice x/y stack.
    Some(() => proc(imp, Some { ist: ImageStack =>
      new Vfc(ist.getProcessor(1), radius(), gamma()).getIst()
    }, title = "VFC"))
  }

}
