package lpx.ijp.plg.blob_measure

import ij.ImagePlus
import ij.ImageStack

import lpx.ijp.lib._

/** 
 *  Adds ROIs to ROI manager 
 *  
 *  @param allPoints	`true` free ones, `false` traced ones
 */
class ToRoi(allPoints:Boolean, connect8:Boolean = true) extends ProcNotShow{
	
	// Def //
	private val roiRegisterToMgr	= new lpx.ijp.plg.roi_util.RoiRegisterToMgrAddition("")
	
	// ------------ //
		
	def proc(ist:ImageStack, imp:ImagePlus, lpl:LpxPlugIn){
		// ist <- ips //
		for(	(ipSrc,z) <- UtilImg.ist2ips(ist).zipWithIndex){
		// One blob may yield several ROIs or none, since each polygon result is iterated.
		PixGrp.getBlobs(ipSrc, connect8)
			.foreach{_
				.toPolygonRoi(connect8, allPoints)
				.foreach{	pr =>{
					// z is the zero-based slice position from zipWithIndex.
					UtilRoiMgr.setName(pr, z)
					this.roiRegisterToMgr(pr)
				}}
			}}
	}
}
