/*
 * Turns single-point ROIs into size-by-size squares centred on each point and registers the
 * squares that fit. Squares crossing the border are moved inside or dropped.
 */
package lpx.ijp.plg.roi_util

import ij.gui.{PointRoi, Roi}
import ij.process.ImageProcessor
import lpx.ijp.lib.{UtilIj, UtilImg, UtilRoi, UtilRoiMgr}

object Pt2Sq {
  def addConverted(tgt:UtilRoiMgr.Tgt,roiReg:RoiRegister,ip:ImageProcessor,size:Int,convBorder:Boolean){
    val (numX,numY) = UtilImg.dim(ip)
    // The square must fit inside the image, so shifting a border square inside always succeeds.
    require(numX >= size && numY >= size,"size too large")
    val pts = tgt.rois.filter{UtilRoi.isSinglePoint}.map{_.asInstanceOf[PointRoi]}
    val sqRois = pts.map{pt => convert(pt,size,numX,numY,convBorder)}.filter{_.isDefined}.map{_.get}
    roiReg(sqRois)
    UtilIj.writeln("converted %s points".format(sqRois.length))
  }
  private def convert(pt:PointRoi,size:Int,numX:Int,numY:Int,convBorder:Boolean):Option[Roi] = {
    val z = UtilRoiMgr.label2z(pt.getName,0)
    val rect = pt.getBounds
    // squares crossing the image border are shifted inside when convBorder is set, else dropped
    def create(x0:Int,y0:Int):Option[Roi] = {
      var x = x0; var y = y0
      while(true){
        if(x < 0){
          if(convBorder) x = 0 else return None
        }else if(y < 0){
          if(convBorder) y = 0 else return None
        }else if(x + size > numX){
          // Example: size 5, width 100, point at x 98 gives x0 96; 96 + 5 exceeds 100 by 1, so x
          // becomes 95.
          if(convBorder) x -= x + size - numX else return None
        }else if(y + size > numY){
          if(convBorder) y -= y + size - numY else return None
        }else{
          return Some(UtilRoiMgr.makeRoi(x,y,size,size,z,ann=UtilRoiMgr.roi2ann(pt)))
        }  
      }
      throw new Exception
    }
    // The corner is offset by size / 2, so an even size puts the point just right of and below
    // centre.
    create(rect.x - size / 2, rect.y - size / 2)
  }
}
