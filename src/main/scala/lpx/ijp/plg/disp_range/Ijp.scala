/*
 * Plugin entry that switches on its argument: it toggles a live auto display range, shows the
 * result of ToByteType.StkScaleIfNotByte on the stack, applies the plain min–max range once over
 * the ROI, or opens the brightness and contrast dialog. An unrecognised argument asks the user for
 * a mode and calls itself again with that mode's name.
 */
package lpx.ijp.plg.disp_range

import ij.IJ
import ij.plugin.frame.ContrastAdjuster
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.filter2d.ToByteType

/**
 * IJ plugin to control the display range of the active image.
 */
object Ijp  extends LpxPlugIn {
  private val mode = arg("mode", Seq('dynamic, 'toByte, 'cur, 'BAndC))

  val updateIntervalMs = arg("updateIntervalMs", 500)
  val lowerRatio = arg("lowerRatio", 0.0)
  val upperRatio = arg("upperRatio", 0.0)
  val useRoi = arg("useRoi", true)

  override def config(argStr: String): Option[() => Any] = {
    val imp = IJ.getImage
    argStr match {
      case "dynamic" => configForInteractive(imp)
      case "toByte"  => UtilImg.show(ToByteType.StkScaleIfNotByte(imp.getStack), imp, "8")
      case "cur"     => Common.setDispRange(imp, lowerRatio = 0, upperRatio = 0, useRoi = true)
      case "BAndC"   => new ContrastAdjuster().run("")
      case _         => input(mode); config(mode.getSym.name)
    }
    None
  }

  private def configForInteractive(imp: ij.ImagePlus) {
    // The image property holds the running Residenter, so a second call ends it and clears the
    // property instead of starting another.
    Option(imp.getProperty(Common.PropertyKey)) match {
      case Some(r) =>
        r.asInstanceOf[Residenter].end()
        imp.setProperty(Common.PropertyKey, null)
      case None =>
        input(updateIntervalMs, lowerRatio, upperRatio, useRoi)
        val res  = new Residenter(imp, updateIntervalMs(), lowerRatio(), upperRatio(), useRoi())
        imp.setProperty(Common.PropertyKey, res)
    }
  }
}
