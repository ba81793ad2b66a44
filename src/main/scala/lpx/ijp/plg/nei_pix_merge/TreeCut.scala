/*
 * Draws one label image cutting the tree into numClusterDraw clusters.
 */
package lpx.ijp.plg.nei_pix_merge

import ij.ImageStack
import lpx.ijp.lib.UtilImg

final class TreeCut(tree: TreeXy, numClusterDraw: Int) extends ProcTree(tree) {

  def mkIst() =
    UtilImg.ip2ist(tree.mkLabelIp(numClusterDraw))

}
