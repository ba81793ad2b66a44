/*
 * Dendrogram that holds a clustered tree together with its feature data. Rendering passes the tree
 * to the drawing settings, and changing settings makes a new object around the same tree without
 * clustering again.
 */
package lpx.ijp.lib.carta

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.cluster.Ward

final class DendroConstructed(
  head: Ward.Node,
  ft: FeatureFile,
  fp: FeaturePattern,
  drawGiven: DendroDrawAttr
) extends DendroBase(drawGiven) {

  override def mkIp(grp: GroupMgr, istOrg: ImageStack, imgBase: ImgBase): ImageProcessor =
    draw.mkIp(grp, istOrg, imgBase, head, ft, fp)

  override def updateDrawAttr(newDraw: DendroDrawAttr): DendroBase =
    new DendroConstructed(head, ft, fp, newDraw)
}
