/*
 * Converts z-tagged ROIs into one encoded image of their pixel blobs: each ROI is masked against
 * the template, split into connected groups, tagged with its z, and PixGrpInStk packs them all at
 * the template's width and height.
 */
package lpx.ijp.plg.roi_util

import ij.process.ImageProcessor
import lpx.ijp.lib.PixGrp
import lpx.ijp.lib.PixGrpInStk
import lpx.ijp.lib.PixGrpWithZ
import lpx.ijp.lib.RoiZ
import lpx.ijp.lib.Util

class BlobFromRoi(connect8:Boolean){
  def get(tgtRzs:Array[RoiZ],
          ipTemplate:ImageProcessor)
        :ImageProcessor = {
    val blobs = Util.accArr[PixGrpWithZ]{ acc =>
      for (rz <- tgtRzs) {
        acc ++= rz2blobs(rz, ipTemplate)
      }
    }
      
    return new PixGrpInStk(ipTemplate.getWidth, ipTemplate.getHeight, blobs).encodeToIp
  }
  private def rz2blobs( rz:RoiZ,
                        ipTemplate:ImageProcessor)
                      : Array[PixGrpWithZ] = {
    return PixGrp.getBlobs(new Painter(rz).mask(ipTemplate), connect8).map{ pg =>
      PixGrpWithZ(pg, rz.z)
    }
  }
}
