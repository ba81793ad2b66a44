package lpx.ijp.plg.filter2d

import scala.collection.JavaConversions._
import ij.process._
import ij.ImageStack
import lpx.ijp.lib._

/**
 * Evacuates the points of a given color to another color, inplace.
 * 
 * @param fromRgb
 * 		the color (lower 24 bits) of the points to be evac'ed
 * @param toRgb
 * 		the color the evac'ed points are set to
 * @param exclude
 * 		whether only points not of the given color should be evac'ed
 * @param bilevel
 * 		whether the image should be turned into a bilevel image as a side effect
 */
final class EvacColor (
		fromRgb : Int,
		toRgb : Int,
		exclude : Boolean,
		bilevel : Boolean,
		verbose : Boolean = false
		) extends ProcStkInSitu {
	def titlePostfix = mkTitle ("ec@%x@%x".format(fromRgb, toRgb), exclude, bilevel) 
	
	def procStkInSitu (ist : ImageStack) {
		var acc = 0
		
		// sum up replaced pixels from all threads
		UtilImg iterIst (ist, ip => {
			val num = procSliInSituWithCount (ip)
			// Slices may be processed on several threads, so the shared counter is updated under a
			// lock.
			this.synchronized {acc += num}
		})
		
		if (verbose) {
			UtilIj.writeln ("replaced %s pixels" format (acc))
		}
	}
	
	override def procSli (ip : ImageProcessor) = {
		(UtilImg ist2ips procStk (UtilImg ip2ist (ip))) (0)
	}
	
	private def procSliInSituWithCount (ip : ImageProcessor) : Int = {
		var acc = 0
		(0 until ip.getPixelCount) foreach (i => {
			// Only the lower 24 bits are compared, so a high byte such as alpha never prevents a
			// match with fromRgb.
			val v = (ip.get (i)) & 0xffffff
			if ((! exclude && v == fromRgb) || (exclude && v != fromRgb)) {
				acc += 1
				// replace ff with all channel max or logical 1
				ip.set (i, if (bilevel) 0xffffff else toRgb)
			} else if (bilevel) {
				// In bilevel mode every pixel ends up as either 0 or 0xffffff, and toRgb is
				// ignored.
				ip.set (i, 0)
			}
		})
		acc
	}
}
