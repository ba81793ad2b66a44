/*
 * Groups chain codes tagged with a layer index under one frame size, and serialises them into a
 * 16-bit image. The stream holds numX and numY first. Each code then adds startCcz, z, x0, y0, its
 * directions and stopCcz.
 */
package lpx.ijp.lib

import ij.process._
import scala.collection.mutable.ArrayBuffer

import lpx.ijp.lib.Util._
import lpx.ijp.lib.ChainCodeCommon._

/** Chain codes for image stack */
case class ChainCodesInStk(numX: Int, numY: Int, cczs: Array[ChainCodeWithZ]) {

  /** @group Property */
  lazy val maxZ: Int = {
    // Starts at 0, so an empty set or only negative z values gives 0.
    var ret = 0
    cczs.foreach { ccz =>
      if (ccz.z > ret) { ret = ccz.z }
    }
    ret
  }

  /** @group Transformer */
  def merge(that: ChainCodesInStk): ChainCodesInStk =
    // Keeps the larger frame in each axis and appends that's codes after this one's.
    new ChainCodesInStk(numX max that.numX, numY max that.numY, cczs ++ that.cczs)

  /** @group Transformer */
  private def toShortArr: Array[Short] = accArr { acc: ArrayBuffer[Short] =>
    // Values above Short.MaxValue throw IllegalArgumentException instead of wrapping on the cast.
    require(numX <= Short.MaxValue, "numX too large")
    require(numY <= Short.MaxValue, "numY too large")
    acc += numX.asInstanceOf[Short]
    acc += numY.asInstanceOf[Short]

    for (ChainCodeWithZ(ChainCode(x0, y0, cc), z) <- cczs) {
      require(z <= Short.MaxValue, "z too large")
      require(x0 <= Short.MaxValue, "x0 too large")
      require(y0 <= Short.MaxValue, "y0 too large")
      acc += startCcz.asInstanceOf[Short]
      acc += z.asInstanceOf[Short]
      acc += x0.asInstanceOf[Short]
      acc += y0.asInstanceOf[Short]
      cc.foreach { c => acc += c.asInstanceOf[Short] }
      acc += stopCcz.asInstanceOf[Short]
    }
  }

  /** @group Transformer */
  def toIp: ImageProcessor = {
    val arr = toShortArr
	/**
	 * The image is near-square and filled row by row by linear index, so 10 values give width 4
	 * and height 3.
	 */
	val ipNumX = math.sqrt(arr.size).ceil.toInt
	val ipNumY = (arr.size.asInstanceOf[Double] / ipNumX).ceil.toInt
	Img16.mkRet(ipNumX, ipNumY) { ipDst: ImageProcessor =>
	  (0 until arr.size).foreach { i => ipDst.set(i, arr(i)) }
    }
  }
}
