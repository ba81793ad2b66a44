package lpx.ijp.plg.filter2d

import scala.collection.JavaConversions._
import ij.process._
import ij.ImageStack
import lpx.ijp.lib._

/**
 * Evacuates the points in a given intensity range to another single value.
 * 
 * @param fromMin
 * 		the beginning of the range
 * @param fromMax
 * 		the end of it
 * @param to
 * 		the values all removed points are set to
 * @param exclude
 * 		whether only non included points should be evac'ed
 * @param bilevel
 * 		whether the image should be turned into a bilevel image as a side effect
 */
final class EvacInt (
		fromMin : Float,
		fromMax : Float,
		to : Float,
		imgBase : ImgBase,
		exclude : Boolean,
		bilevel : Boolean,
		verbose : Boolean = false
		) extends ProcStk {
	def titlePostfix = mkTitle ("ei", fromMin, fromMax, to, exclude, bilevel) 
	
	def procStk (ist : ImageStack) = {
		var acc = 0
		val istDst = UtilImg ist2ist (ist, ip => {
			val (ipDst, num) = procSliWithCount (ip)
			// The shared count is updated under a lock, as with EvacColor.
			this.synchronized {acc += num}
			ipDst
			})

		if (verbose) {
			UtilIj.writeln ("replaced %s points" format (acc))
		}
		istDst
	}
	
	private def procSliWithCount (ip : ImageProcessor) : (ImageProcessor, Int) = {
		var acc = 0
		(imgBase mkRet (ip, ipDst => {
		(0 until ip.getPixelCount) foreach (i => {
			val v = (ip.getf (i))
			// Both ends of the range are inclusive. If fromMin > fromMax, nothing matches, so
			// exclude replaces every point.
			if ((! exclude && v >= fromMin && v <= fromMax) ||
				(exclude && (v < fromMin || v > fromMax))) {
					
				ipDst.setf (i, if (bilevel) 255 else to)
				acc += 1
			} else if (! bilevel) {
				// Unmatched points are copied across only outside bilevel mode. In bilevel mode
				// they keep whatever ipDst holds from mkRet.
				ipDst.setf (i, v)
			}
		})}), acc)
	}
}
