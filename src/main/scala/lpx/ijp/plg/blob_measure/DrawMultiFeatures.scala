/*
 * Turns each input slice into a stack with one image per feature, each made by that feature's
 * procSli and labelled with the feature title, in array order.
 */
package lpx.ijp.plg.blob_measure

import ij.process.ImageProcessor

import lpx.ijp.lib._

class DrawMultiFeatures(	features:Array[Features.Base], 
			connect8:Boolean = true, 
			intensityPad:Float = 0f) extends ProcAllSliToStk
{	
	/** Postfix applied to image title after conversion*/
	override def titlePostfix = 
		// A zero pad is left out of the title.
		if(intensityPad == 0.0)	this.mkTitle("bmm", connect8)
		else this.mkTitle("bmm", connect8, intensityPad)

	def procSliToStk(ip:ImageProcessor, z:Int) = {
		
		UtilImg.genIst{ acc =>
			for( ft <- this.features){ acc += ((ft.procSli(ip, connect8, intensityPad), ft.title) )}
		}
	}
}
