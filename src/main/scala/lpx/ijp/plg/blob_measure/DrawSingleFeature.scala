/*
 * Converts each slice with one feature's procSli, passing connectivity and pad through. The title
 * postfix carries the feature title, the connectivity and, only when non-zero, the pad.
 */
package lpx.ijp.plg.blob_measure

import ij.process.ImageProcessor

import lpx.ijp.lib._

class DrawSingleFeature(	feature:Features.Base, 
			connect8:Boolean = true,
			intensityPad:Float = 0f) extends ProcConv
{
  /** Postfix applied to image title after conversion*/
  override def titlePostfix = 
    if(intensityPad == 0.0)	this.mkTitle(feature.title, connect8)
    else this.mkTitle(feature.title, connect8, intensityPad)

  def procSli(ip:ImageProcessor) = feature.procSli(ip, connect8, intensityPad)
}
