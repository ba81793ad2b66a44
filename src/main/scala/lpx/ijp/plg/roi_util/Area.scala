/*
 * Writes each target ROI's polygon area, found by the shoelace formula, as one row under an "area"
 * column in a results window.
 */
package lpx.ijp.plg.roi_util

import lpx.ijp.lib.UtilIj
import ij.gui.Roi
import lpx.ijp.lib.RoiZ

object Area{
	def apply(tgt:Array[RoiZ]):Unit=
		UtilIj.resultWin("Lpx_RoiUtil-Area",Seq("area")){ maker=>
			for(rz <- tgt)
				maker.writeln(roi2area(rz.roi).toString)
		}

	def roi2area(roi:Roi):Double=
		Option(roi.getPolygon) match{
			case Some(pol)=>
				var (i, cArea)=(0,0.0)
				while(i<pol.npoints){
					// Index j wraps to the last vertex so that the edge closing the polygon is
					// counted.
					val j=if( (i-1)<0 )pol.npoints-1 else i-1
					// For the square (0,0),(2,0),(2,2),(0,2) these terms add to 8, so the area is
					// 4.
					val delta:Double = (pol.xpoints(i)+pol.xpoints(j)).toDouble * (pol.ypoints(i)-pol.ypoints(j)).toDouble
					cArea+=delta
					i+=1
				}
				math.abs(cArea/2.0)

			case None =>
				Double.NaN
		}

}
