/*
 * Registers one point ROI per pixel blob found in each stack slice, named with that slice's index.
 */
package lpx.ijp.plg.roi_util
import ij.ImageStack
import lpx.ijp.lib._
object Blob2Pts {
  def apply(roiReg:RoiRegister,ist:ImageStack){
    UtilImg.ist2ips(ist).zipWithIndex.foreach{case(ip,z) =>
      PixGrp.getBlobs(ip).foreach{pixgrp =>
        roiReg(UtilRoiMgr.getNameSet(pixgrp.toIjPointRoi,z))
      }
    }
  }
}
