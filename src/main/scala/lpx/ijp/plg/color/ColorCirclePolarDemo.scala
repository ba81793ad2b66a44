/*
 * Unrolls the colour wheel into a rectangle the size of the input stack, with hue along x and
 * saturation or value along y. procStk creates one Generator and stacks its three labelled images,
 * each filled pixel by pixel through draw.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.UtilColorSpace.{Hsl, Hsv}
import lpx.ijp.lib.{ImgC, ProcStk, UtilImg}

import ij._

object ColorCirclePolarDemo extends ProcStk {
  import UtilImg._
  
  def titlePostfix = mkTitle("colorCirclePolar")

  def procStk(ist: ImageStack) = {
    val (w, h, _) = dim(ist)
    val gen = new Generator(w, h)
    genIst(buf => {
      buf += gen.hsvPeri -> "HSVP"
      buf += gen.hsv(1.0) -> "HSV1.0"
      buf += gen.hsl(0.5) -> "HSL0.5"
    })
  }
  
  class Generator(numX: Int, numY: Int) {

	private val xToDegree: Int => Double = { // x in [0, numX-1]
	  // Column numX would map to 360°, so the last column stops one step short, e.g. numX 360
	  // gives 359°.
	  val d = 360.0 / numX
	  x => x * d
	}

	private val yTo01: Int => Double = { // y in [0, numY-1]
	  val factor = 1.0/numY
	  // Flips the axis so the bottom row is 0 and the top row is (numY-1)/numY, e.g. 0.99 for numY
	  // 100.
	  y => (numY - y - 1) * factor
	}
	
	private def draw(proc: (Int/*x*/,Int/*y*/)=>Int) =
		ImgC.mkRet(numX, numY)(ip => {
			val (w, h) = dim(ip)
			for {
			  y <- (0 until h)
			  x <- (0 until w)
			} {
			  ip.setf(x,y, proc(x, y))
			}
	})
	
	def hsvPeri = draw((x, y) => Hsv(xToDegree(x), 1, yTo01(y)).toRgb.toInt)
	def hsv(value: Double) = draw((x, y) => Hsv(xToDegree(x), yTo01(y), value).toRgb.toInt)
	def hsl(lightness: Double) = draw((x, y) => Hsl(xToDegree(x), yTo01(y), lightness).toRgb.toInt)
  }

}
