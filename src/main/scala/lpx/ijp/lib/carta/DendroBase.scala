/*
 * Shared base of unbuilt and built dendrograms, where constructTree turns either kind into a built
 * one that keeps the current drawing settings.
 */
package lpx.ijp.lib.carta

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.cluster.Ward

abstract class DendroBase(val draw: DendroDrawAttr) {
  def mkIp(grp: GroupMgr, istOrg: ImageStack, imgBase: ImgBase): ImageProcessor

  def updateDrawAttr(newDraw: DendroDrawAttr): DendroBase

  /**
   * Vectors are normalized first, then filtered by the pattern, and then Ward-clustered with the
   * annotations as labels.
   */
  def constructTree(ft: FeatureFile, fp: FeaturePattern): DendroBase =
    new DendroConstructed(
      Ward.get(fp.filterVects(ft.normalizedVectors), Some(ft.anns)),
      ft,
      fp,
      draw
    )
}
