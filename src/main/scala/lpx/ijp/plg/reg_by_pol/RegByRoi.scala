/*
 * Processes an image stack by fitting the point mapping, building reference-sized coordinate maps
 * and resampling each slice through them, so the output has the reference image's width and
 * height.
 */
package lpx.ijp.plg.reg_by_pol

import java.awt.Point

import ij.ImageStack
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg

class RegByRoi(
    mode: Symbol,
    refNumX: Int,
    refNumY: Int,
    tgtPts: Array[Point],
    refPts: Array[Point],
    interpolationMethod: Int,
    dispTargetXy: Boolean
) extends ProcStk {

  override def titlePostfix =
    mkTitle("regByRoi", mode, Ijp.interpolationInt2sym(interpolationMethod))

  def procStk(ist: ImageStack): ImageStack = {
    val targetXys = new MapperCalculator(tgtPts, refPts).calculate(mode).mkTgtXyIps(refNumX, refNumY)
    // Optionally shows the x and y maps as a two-slice stack.
    if (dispTargetXy) {
      UtilImg.show(UtilImg.ips2ist(targetXys.toIps, Array("x", "y")), titlePostfix + "@dispTargetXy")
    }

    val ipsDst = UtilImg.ist2ips(ist).map { ip => targetXys(ip, interpolationMethod) }
    UtilImg.ips2istWithTemplate(ipsDst, ist)
  }
}
