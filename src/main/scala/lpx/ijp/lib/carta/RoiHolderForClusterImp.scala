package lpx.ijp.lib.carta

import ij.WindowManager
import ij.gui.Roi

/** Small utility used to backup and recover ROIs drawn on
  * cluster image's representing nodes and clusters.
  *
  * @param roiOpt the contents to store
  */
final class RoiHolderForClusterImp(
  roiOpt: Option[Roi], titleCluster: String
) {
  private def update(roiOpt: Option[Roi]): RoiHolderForClusterImp =
    new RoiHolderForClusterImp(roiOpt, titleCluster)

  /** Backs up the ROI of the cluster image. */
  def backup(): RoiHolderForClusterImp =
    // With no open image of that title this stores None, so a later recover does nothing.
    update(roiOpt =
      Option(WindowManager.getImage(titleCluster)).map(_.getRoi)
    )

  /** Restores the stored ROI on the cluster image. */
  def recover(): Unit =
    // Nothing happens unless a ROI was stored and the image is still open.
    roiOpt.foreach { roi =>
      Option(WindowManager.getImage(titleCluster)).foreach { impCl =>
        impCl.setRoi(roi)
        impCl.updateAndDraw()
      }
    }
}
