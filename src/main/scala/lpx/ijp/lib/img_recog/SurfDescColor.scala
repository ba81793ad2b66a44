/*
 * Wraps a SURF feature and adds three colour values, so each vector is three dimensions longer.
 */
package lpx.ijp.lib.img_recog

import ij.process.ImageProcessor

class SurfDescColor(surf:SurfDesc) extends Feature {
  
	def numDim:Int		= surf.numDim +3
	
	def mkExtractor( ip:ImageProcessor, label:Option[Int] ) = {
		new SurfDescColorForIp( this, surf.mkExtractor(ip,None), ip, label, surf.minWinSize )
	}
   
}
