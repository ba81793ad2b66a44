/*
 * Traces the outlines of z-tagged ROIs as chain codes and encodes them into one image sized like
 * the template; XyzCoor also calls rz2ccz directly to get outline points.
 */
package lpx.ijp.plg.roi_util

import ij.process.ImageProcessor
import lpx.ijp.lib.ChainCodeExtractor
import lpx.ijp.lib.ChainCodeExtractor4
import lpx.ijp.lib.ChainCodeExtractor8
import lpx.ijp.lib.ChainCodeWithZ
import lpx.ijp.lib.ChainCodesInStk
import lpx.ijp.lib.RoiZ
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg

class ChainCodeFromRoi(connect8:Boolean){
  /**
   * The extractor is fixed once per instance from connect8, so every ROI given to this object is
   * traced with the same connectivity.
   */
  private val extractor:ChainCodeExtractor = connect8 match {
    case true => ChainCodeExtractor8
    case false => ChainCodeExtractor4 
  }
  def get (tgtRzs:Array[RoiZ], ipTemplate:ImageProcessor):ImageProcessor = {
    val (w, h) = UtilImg.dim(ipTemplate)
    val cczs = Util.accArr[ChainCodeWithZ]{ acc =>
      for (rz <- tgtRzs) {
        acc ++= rz2ccz(rz, ipTemplate)
      }
    }
    return ChainCodesInStk(w, h, cczs).toIp
  }
  def rz2ccz( rz:RoiZ,
              ipTemplate:ImageProcessor)
            : Array[ChainCodeWithZ] = {
    return extractor.get(new Painter(rz).mask(ipTemplate), 255).map{ x =>
      ChainCodeWithZ(x, rz.z)
    }
  }
}
