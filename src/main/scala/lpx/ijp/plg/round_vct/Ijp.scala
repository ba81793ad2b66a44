/*
 * Plug-in entry point that reads the layout, merge criterion and distance. It then builds a
 * RoundVct with the criterion trait matching the chosen symbol. The short tag passed along goes
 * into the output title.
 */
package lpx.ijp.plg.round_vct

import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  private val dimType = arg("dimType", Seq('xyVector, 'xyScalar))
  private val mergeCriteria = arg("mergeCriteria", Seq('dynMean, 'first, 'neighbor))
  private val dist = arg("dist", 10.0)

  def config(argStr: String) = runWithGray { imp =>
    input(dimType, mergeCriteria, dist, sep0, overwrite)

    val dim: Symbol = dimType.getSym
    val d: Float = dist().toFloat

    mergeCriteria.getSym match {
      case 'dynMean => new RoundVct(dim, d, "dym") with DynMeanCriteria
      case 'first => new RoundVct(dim, d, "fir") with FirstCriteria
      case 'neighbor => new RoundVct(dim, d, "nei") with NeighborCriteria
    }
  }
}
