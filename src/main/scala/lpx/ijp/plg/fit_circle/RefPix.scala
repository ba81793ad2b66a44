/*
 * Position and intensity of one voting pixel, written as x/y/value.
 */
package lpx.ijp.plg.fit_circle

import scala.Array.canBuildFrom

case class RefPix(x: Int, y: Int, value: Float) {
	def toFld = "%s/%s/%s".format(x, y, value)
}
