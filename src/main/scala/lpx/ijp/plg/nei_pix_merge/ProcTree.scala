/*
 * Base for drawing a stack from a cluster tree and showing it with the tree text attached.
 */
package lpx.ijp.plg.nei_pix_merge

import ij.ImagePlus
import ij.ImageStack
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcNotShow

abstract class ProcTree(tree: TreeXy) extends ProcNotShow {

  def mkIst(): ImageStack

  def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit =
    show(mkIst(), imp, lpl, "npm", Common.ImpProp, tree.saveStr)

}
