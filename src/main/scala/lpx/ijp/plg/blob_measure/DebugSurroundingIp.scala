/*
 * Splits the stack into slices, finds each slice's blobs with the chosen connectivity, and shows
 * the first part of each blob's mkSurroundingIp result as its own stack.
 */
package lpx.ijp.plg.blob_measure

import ij.ImagePlus
import ij.ImageStack

import lpx.ijp.lib._

class DebugSurroundingIp(connect8:Boolean = true) extends lpx.ijp.lib.ProcNotShow{
		
	// ------------ //
		
	def proc(ist:ImageStack, imp:ImagePlus, lpl:LpxPlugIn){
		// ist <- ips //
		for( ipSrc <- UtilImg.ist2ips(ist)){
		PixGrp.getBlobs(ipSrc, connect8)
			.foreach{ blob => 
				show( UtilImg.ip2ist( blob.mkSurroundingIp._1), imp, lpl, "debugSurroundingIp" )
			}
		}
	}
}
