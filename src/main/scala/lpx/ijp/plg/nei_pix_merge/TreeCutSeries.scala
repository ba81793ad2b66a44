/*
 * Stacks label images for cluster counts from 2 upward by nextStep, ending with the leaf count.
 */
package lpx.ijp.plg.nei_pix_merge

import ij.ImageStack
import lpx.ijp.lib.ImgA

final class TreeCutSeries(tree: TreeXy, stepFold: Double) extends ProcTree(tree) {

  def mkIst(): ImageStack =
    ImgA.mkEmptyIstRet(tree.numX, tree.numY) { istDst =>
      var lastNumCl = 0
      var i = 2
      while (i <= tree.numLeaf) {
        istDst.addSlice("%s".format(i), tree.mkLabelIp(i))
        lastNumCl = i
        i = nextStep(i)
      }
      if (lastNumCl != tree.numLeaf)
        istDst.addSlice("%s".format(tree.numLeaf), tree.mkLabelIp(tree.numLeaf))
    }

  /**
   * Positive stepFold multiplies, otherwise its negation is added, always by at least one: 2 gives
   * 2, 4, 8; -3 gives 2, 5, 8.
   */
  @inline private[this] def nextStep(cur: Int): Int =
    if (stepFold > 0)
      math.max(math.round(cur * stepFold).toInt, cur + 1)
    else
      math.max(math.round(cur - stepFold).toInt, cur + 1)

}
