/*
 * Dendrogram before clustering. Rendering it throws an exception, and changing its settings only
 * gives another unbuilt instance.
 */
package lpx.ijp.lib.carta

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgBase

final class DendroNotConstructed(drawGiven: DendroDrawAttr) extends DendroBase(drawGiven) {
  override def mkIp(grp: GroupMgr, istOrg: ImageStack, imgBase: ImgBase): ImageProcessor =
    throw new IllegalArgumentException("not constructed yet")

  override def updateDrawAttr(newDraw: DendroDrawAttr): DendroBase =
    new DendroNotConstructed(newDraw)
}
