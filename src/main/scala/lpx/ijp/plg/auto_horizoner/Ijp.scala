/*
 * Asks for the parameters, choosing the dialog fields by whether the image is a stack and whether
 * it is colour, then builds an AutoHorizoner from the image's rectangle ROI and the selected band.
 */
package lpx.ijp.plg.auto_horizoner

import ij.ImagePlus

import lpx.ijp.lib._

object Ijp extends LpxPlugIn {
  private val radius = arg("radius", 60.0)
  private val unitAngle = arg("unitAngle", 1.0)
  private val rotAngle = arg("rotAngle", 15.0)
  private val rgb = arg("rgb", Seq('gray, 'red, 'green, 'blue))

  override def config(argStr: String): Option[() => Any] = runWithRgb { imp: ImagePlus =>
    val roi = UtilRoi.getRect(imp)
    // rotAngle is offered only for stacks, because only slices after the first use it. The band
    // choice is offered only for colour images.
    val seq = (ImgBase.isStack(imp), ImgC.is(imp)) match {
      case (true, true) => Seq(radius, unitAngle, rotAngle, rgb, overwrite)
      case (true, false) => Seq(radius, unitAngle, rotAngle, overwrite)
      case (false, true) => Seq(radius, unitAngle, rgb, overwrite)
      case (false, false) => Seq(radius, unitAngle, overwrite)
    }
    inputSeq(seq)

    // Non-colour images always use Gray, since the colour bands cast to ColorProcessor.
    val band = if(ImgC.is(imp)) rgb.getSym match {
      case 'gray => Bands.Gray
      case 'red => Bands.Red
      case 'green => Bands.Green
      case 'blue => Bands.Blue
    } else Bands.Gray

    new AutoHorizoner(radius(), unitAngle(), rotAngle(), roi, band)
  }
}
