/*
 * Shared SUSAN settings: nMax equals the 37 mask offsets, and mkLut gives exp(-(i/thr)^form) for
 * differences 0 to 255.
 */
package lpx.ijp.plg.susan

import scala.math._

object Common {
	val nMax = 37
	
	def mkLut(thr: Int, form: Int) = (0 until 256).map(i => exp(-pow(i.toDouble / thr, form))).toArray
}
