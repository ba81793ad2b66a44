/*
 * Plugin entry for a gray image: reads the dialog fields and returns the processor chosen by
 * dtMode.
 */
package lpx.ijp.plg.dist_trfm

import lpx.ijp.lib.ImgF.PixelWise
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcBase

object Ijp extends LpxPlugIn {
  override def config(argStr: String) = runWithGray(imp => {
    input(mode, sep1, negToo, sep2, gau, minDist, overwrite)
    // negToo feeds edt, ssed8 and grayWeight; gau and minDist feed only edtSplit, as the separator
    // labels group them.
    val base: ProcBase = mode.getSym match {
      case 'edt => new Edt(negToo.apply)
      case 'ssed8 => new Ssed8(negToo.apply)
      case 'grayWeight => new GrayWeight(negToo.apply)
      case 'edtSplit => new EdtSplit(gau.apply, minDist.apply)
      case 'inv => Inversion
      case 'sqrtWithSign => PixelWise.toProcConv(PixelWise.sqrtWithSign)
    }
    base
  })

  /**
   * Each symbol here has a case in the match above, which has no default branch.
   */
  private val mode = this arg ("dtMode", Seq('edt, 'ssed8, 'grayWeight, 'edtSplit, 'inv, 'sqrtWithSign))
  private val sep1 = this arg "-- edt, ssed8, grayWeight --"
  private val negToo = this arg ("negToo", false)
  private val sep2 = this arg "-- edtSplit --"
  private val gau = this arg("gau", 3D)
  private val minDist = this arg("minDist", 10D)
}
