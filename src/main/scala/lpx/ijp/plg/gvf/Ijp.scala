/*
 * Plugin that reads mu and the iteration count, runs SimpleGvf on the first slice, and returns the
 * x and y flow slices titled GVF.
 */
package lpx.ijp.plg.gvf

import ij.IJ
import ij.ImageStack
import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  
  private val mu = arg("mu (more noise, increse mu)", 0.2)
  private val iter = arg("iter", 100)
  
  def config(argStr: String) = {
    val imp = IJ.getImage()
    input(mu, iter, sep0, overwrite)
    Some(() => proc(imp, Some{ ist: ImageStack =>
      val gvf = new SimpleGvf(ist.getProcessor(1), mu().toFloat)
      gvf.proc(iter())
      gvf.getIst()
    }, title = "GVF"))
  }
  
}
