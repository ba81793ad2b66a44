/*
 * Routes clustering configuration to one of nine sub-plugins, picked by the symbol in the
 * "modeClustering" argument; the chosen plugin's config gets the same argument string, and its
 * result is returned as is.
 */
package lpx.ijp.plg.clustering

import scala.language._
import lpx.ijp.lib._

object Ijp extends LpxPlugIn {
  /**
   * The symbol list here must match the cases below.
   */
  private val mode = arg("modeClustering", Seq('util__, 'kmeans__, 'meanShift__, 'discrMeanShift__, 'neiPixMerge__, 'som__, 'meanBySeg__, 'roundVct__, 'spectral__))

  def config(argStr: String) = { // => Option[() => Any]
    input(mode)
    // There is no default case, so a symbol outside the nine would throw a MatchError.
    mode.getSym match {
      case 'util__ => lpx.ijp.plg.clust_util.Ijp.config(argStr)
      case 'kmeans__ => lpx.ijp.plg.kmeans.Ijp.config(argStr)
      case 'meanShift__ => lpx.ijp.plg.mean_shift.Ijp.config(argStr)
      case 'discrMeanShift__ => lpx.ijp.plg.d_mean_shift.Ijp.config(argStr)
      case 'neiPixMerge__ => lpx.ijp.plg.nei_pix_merge.Ijp.config(argStr)
      case 'som__ => lpx.ijp.plg.som.Ijp.config(argStr)
      case 'meanBySeg__ => lpx.ijp.plg.mean_by_seg.Ijp.config(argStr)
      case 'roundVct__ => lpx.ijp.plg.round_vct.Ijp.config(argStr)
      case 'spectral__ => lpx.ijp.plg.spectral.Ijp.config(argStr)
    }
  }
}
