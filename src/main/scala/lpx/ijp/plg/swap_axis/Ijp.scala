package lpx.ijp.plg.swap_axis

import ij.ImageStack
import lpx.ijp.lib.LpxPlugIn
import ij.IJ

/**
 * This is a Plugin of ImageJ to swap two axes of a Stack.
 */
object Ijp extends LpxPlugIn {

  private val method = arg("method", Seq('yz, 'zx, 'xy))

  private def method2title(method: Symbol): String = method match {
    case Symbol("yz") => "YZ"
    case Symbol("zx") => "ZY"
    case Symbol("xy") => "YX"
  }

  def config(argStr: String): Option[() => Any] = {
    // The image is fetched when configuring, so the returned action works on this image even if
    // another becomes current before it runs.
    val imp = IJ.getImage
    input(method, overwrite) // Show a dialog to get user inputs
    val sym = method.getSym
    Some( // Nothing can be configured anymore
      () => proc(imp, Some((ist: ImageStack) => sym match { // Set up image-processing
        case Symbol("yz") => SwapAxis.swapYz(ist)
        case Symbol("zx") => SwapAxis.swapZx(ist)
        case Symbol("xy") => SwapAxis.swapXy(ist)
      }), None, method2title(sym))
    )
  }

}
