/*
 * Turns slice-tagged ROIs into named ShapeRois and passes the results to a RoiRegister. It can
 * convert them one by one, fold them into a single shape with a set operation, or split them back
 * into component ROIs.
 */
package lpx.ijp.plg.roi_util

import ij.gui.{Roi, ShapeRoi}
import lpx.ijp.lib.UtilRoiMgr
import lpx.ijp.lib.RoiZ

object ShapeRoiUtil{
	def roiz2shapeRoi(rz:RoiZ):ShapeRoi={
		// Wraps a clone, so the new shape does not hold the source ROI itself.
		val shapeRoi=new ShapeRoi(rz.roi.clone().asInstanceOf[Roi])
		UtilRoiMgr.setName(shapeRoi,rz.z)
		shapeRoi
	}

	def toShape(tgt:Array[RoiZ],roiReg:RoiRegister):Unit={
		for(rz <- tgt)
			roiReg(roiz2shapeRoi(rz))
	}

	def binOp(op:Symbol, tgt:Array[RoiZ], roiReg:RoiRegister):Unit={
		// Folds from the left, so a, b, c becomes (a op b) op c, and an empty array throws.
		val resultRoi=tgt.map(roiz2shapeRoi).reduceLeft{(a,b)=>
			op match{
				case 'or => a.or(b)
				case 'and => a.and(b)
				case 'xor => a.xor(b)
				case 'not => a.not(b)
			}
		}
		// The combined shape takes the slice number of the first ROI.
		UtilRoiMgr.setName(resultRoi, tgt.head.z)
		roiReg(resultRoi)
	}

	def separate(tgt:Array[RoiZ], roiReg:RoiRegister):Unit={
		for(rz <- tgt){
			rz.roi match{
				case shapeRoi:ShapeRoi =>
					for(roi<-shapeRoi.getRois){
						UtilRoiMgr.setName(roi,rz.z)
						roiReg(roi)
					}
				// ROIs that are not ShapeRois are skipped.
				case _ =>
			}
		}
	}

}
