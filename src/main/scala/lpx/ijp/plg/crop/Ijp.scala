/*
 * ImageJ plugin front end for Crop. config fills the start and end corners from the current
 * image's ROI and slice, then asks for all nine values. It returns a job that crops the image's
 * stack with them.
 */
package lpx.ijp.plg.crop

import ij.IJ

import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {

  private val x0 = arg("x0", 0)
  private val y0 = arg("y0", 0)
  private val z0 = arg("z0", 0)
  private val x1 = arg("x1", 0)
  private val y1 = arg("y1", 0)
  private val z1 = arg("z1", 0)
  private val dx = arg("dx", 1)
  private val dy = arg("dy", 1)
  private val dz = arg("dz", 1)

  override def config(argStr: String) = {
    val imp = IJ.getImage()
    val crop = Crop.initWithRoiAndCurrentSlice(imp)

    // Only the corners are filled from the image; dx, dy and dz keep their own values.
    x0() = crop.x0
    y0() = crop.y0
    z0() = crop.z0
    x1() = crop.x1
    y1() = crop.y1
    z1() = crop.z1

    input(x0, y0, z0, x1, y1, z1, dx, dy, dz, overwrite)

    Some(() => {
      proc(
        imp,
        Some(stk => new Crop(imp.getStack(), x0(), y0(), z0(), x1(), y1(), z1(), dx(), dy(), dz()).procStk(stk, None)),
        None,
        "crop")
    })
  }
}
