/*
 * Provides mixin implementations of mkNewIntensities that turn a histogram into a lookup table
 * indexed by intensity. They differ in which values get permuted: every value, every value except
 * 0, only values present in the histogram, or present values replaced by their rank with no
 * randomness.
 */
package lpx.ijp.plg.filter_pt

import lpx.ijp.lib._
import lpx.ijp.lib.rng._

object ShuffleIntensityUtil {
	import Util.accArr
	
	/**
	 * Returns, ascending, each index from slotStart on whose histogram count is nonzero.
	 */
	private def mkIntensitySlot(hist:Array[Int],slotStart:Int) : Array[Int] =
		accArr[Int]{ acc =>
			for ( i <- slotStart until hist.size )
				if ( hist(i) != 0 )
					acc += i
		}
		
	private def mkNewIntensitiesForSlot(hist:Array[Int],rnd:RngBase,slotStart:Int) : Array[Int] = {
		val ret = Array.range(0, hist.size)
		val slots = mkIntensitySlot(hist,slotStart)
		rnd.shuffleInSitu(slots)
		var j = 0
		// Walks the same indices in the same order as mkIntensitySlot, so j never passes
		// slots.size; absent values keep their identity mapping. Example: present 3 and 7,
		// shuffled slots (7,3) give ret(3)=7, ret(7)=3.
		for ( i <- slotStart until hist.size )
			if ( hist(i) != 0 ) {
				ret(i) = slots(j)
				j += 1
			}
		ret
	}
	
	trait MkNewIntensitiesBase {
		def mkNewIntensities(hist:Array[Int],rnd:RngBase) : Array[Int]
	}
	
	trait All extends MkNewIntensitiesBase {
		def mkNewIntensities(hist:Array[Int],rnd:RngBase) : Array[Int] = {
			val arr = Array.range(0,hist.size)
			rnd.shuffleInSitu( arr )
			arr
		}
	}
	
	trait Not0 extends MkNewIntensitiesBase {
		def mkNewIntensities(hist:Array[Int],rnd:RngBase) : Array[Int] = {
			val arr = Array.range(1,hist.size)
			rnd.shuffleInSitu( arr )
			// Prepending 0 maps 0 to itself and keeps the length at hist.size.
			Array(0) ++ arr
		}
	}
	
	trait Slot extends MkNewIntensitiesBase {
		def mkNewIntensities(hist:Array[Int],rnd:RngBase) : Array[Int] = {
			mkNewIntensitiesForSlot(hist,rnd,0)
		}
	}
	
	trait SlotWo0 extends MkNewIntensitiesBase {
		def mkNewIntensities(hist:Array[Int],rnd:RngBase) : Array[Int] = {
			mkNewIntensitiesForSlot(hist,rnd,1)
		}
	}
	
	/**
	 * Compress intensities, e, g. 25 25 25 0 25 25 255 255 255 as intensity 0 and 255 exists
	 * => compressed to:          1  1  1 0  1  1   2   2   2
	 */
	trait Compress extends MkNewIntensitiesBase {
		def mkNewIntensities(hist:Array[Int],rnd:RngBase) : Array[Int] = {
			val arr = Array.ofDim[Int](hist.size)
			val slots = mkIntensitySlot(hist,0)
			// Absent intensities stay 0, the same as the smallest present value.
			for (i <- 0 until slots.size) {
				arr( slots(i) ) = i 
			}
			arr
		}
	}
}
