/*
 * ImageJ plugin that asks for the three halving flags, each defaulting to true, and returns a
 * deferred action that halves the current image's stack.
 */
package lpx.ijp.plg.half

import lpx.ijp.lib._
import ij._

object Ijp extends LpxPlugIn {
  private val halfX = arg("halfX", true)
  private val halfY = arg("halfY", true)
  private val halfZ = arg("halfZ", true)
  
	override def config(argStr : String) = {
    val imp = IJ.getImage
    assert(!ImgC.is(imp), "color image is not supported")
    input( halfX, halfY, halfZ, overwrite )
    
    Some(() => proc(imp, Some(ist => Half.procStk(ist, halfX(), halfY(), halfZ())), None, "half"))
	}
}
