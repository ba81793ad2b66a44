/*
 * ImageJ plugin that joins the current image's stack with one chosen open image, or joins every
 * open image's stack, along a chosen axis.
 */
package lpx.ijp.plg.stk_join

import ij.IJ

import lpx.ijp.lib.LpxGenericDialog._
import lpx.ijp.lib._

/**
 * stack join of two images or of all open images
 */
object Ijp extends LpxPlugIn {
  private val mode = arg("mode", Seq('two, 'all))
  private val img = arg("imgForTwoMode", Choice.empty)
  private val axis = arg("axis", Seq('x, 'y, 'z))
  
  override def config(argStr:String) = {
    val impA = IJ.getImage
    // The current image is moved to the end of the list, so in "all" mode it is joined last and
    // cannot be chosen twice.
    val winList = WinList.all.removeIfContain(impA).append(impA)
    img.resetChoice(winList)
    input(Seq(mode, img, axis, overwrite))
    
    // The axis is read once here and captured by the deferred action below.
    val axisSym = axis.getSym
    
    Some{ () =>
      mode.getSym match {
        case Symbol("two") =>
          // The chosen index refers to the same list that filled the choice, so the two stay
          // aligned.
          val impB = winList.getImp(img().idx)
          val istB = impB.getStack
          proc(
              impA,
              procDup = Some({ istA => StkJoin.procStk(istA, istB, axisSym) }),
              title = "+"+impB.getTitle)          
        case Symbol("all") =>
          proc(
              impA,
              procDup = Some({ istA => StkJoin.procStks(winList.getImps.map(_.getStack), axisSym) }),
              title = "all")          
      }
    }
  }
  
}
