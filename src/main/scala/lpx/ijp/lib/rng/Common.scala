/*
 * Passes a non-negative seed through unchanged; a negative seed becomes the current milliseconds
 * with their digits reversed.
 */
package lpx.ijp.lib.rng

object Common {
	def seed( l: Long ) : Long =
		if( l >= 0 ) l
		else {
			var t : Long = 0L
			this.synchronized { t = System.currentTimeMillis() }
			t.toString.reverse.toLong
		}
}
