/*
 * Applies one scalar function to every pixel of a source and writes the results into a fresh
 * processor of the fixed type base, whatever the source's type. Each operation is a thin wrapper
 * over mapF (values read with getf and written with setf), mapI (read with get and written with
 * set) or seg (255 or 0), and d lifts a Double function onto mapF. The result's type decides how
 * the written values are stored. toProcConv wraps any operation as a ProcConv.
 */
package lpx.ijp.lib

import java.lang.Float.{floatToIntBits, intBitsToFloat}

import ij.process.ImageProcessor

/**
 * Pixel-by-pixel computations of an image type (`Img8.PixelWise`, `ImgF.PixelWise`, ...): each makes a
 * new processor of that type from the source pixels. Those with an argument take it first, so that
 * `thrHigh(a) _` is the function of the image alone.
 */
final class PixelWise(base: ImgBase) {
  /**
   * Indexes pixels linearly from 0 until getPixelCount; mkRet(ip) makes the destination the same
   * size, which keeps both indices in range.
   */
  private def mapF(ip: ImageProcessor)(f: Float => Float) = base.mkRet(ip) { ipDst =>
    for (i <- 0 until ip.getPixelCount) ipDst.setf(i, f(ip.getf(i)))
  }
  /**
   * The integer path, for operations whose arithmetic is on Int, such as bit masks and integer
   * division.
   */
  private def mapI(ip: ImageProcessor)(f: Int => Int) = base.mkRet(ip) { ipDst =>
    for (i <- 0 until ip.getPixelCount) ipDst.set(i, f(ip.get(i)))
  }
  /** 255 where p holds, else 0 */
  private def seg(ip: ImageProcessor)(p: Float => Boolean) = mapF(ip)(v => if (p(v)) 255f else 0f)
  /**
   * Computes in Double and narrows to Float when written.
   */
  private def d(f: Double => Double)(ip: ImageProcessor) = mapF(ip)(v => f(v).toFloat)

  /**
   * A ProcConv whose procSli is f and whose titlePostfix is title.
   */
  def toProcConv(f: ImageProcessor => ImageProcessor, title: String = "pixelWise"): ProcConv = new ProcConv {
    def titlePostfix = title
    def procSli(ip: ImageProcessor) = f(ip)
  }

  /**
   * empty is a blank processor of ip's size; copy and scale convert through dup, without and with
   * scaling.
   */
  def empty(ip: ImageProcessor) = base.mk(ip)
  def copy(ip: ImageProcessor) = base.dup(ip, false)
  def scale(ip: ImageProcessor) = base.dup(ip, true)

  def log(ip: ImageProcessor) = d(math.log)(ip)
  def log10(ip: ImageProcessor) = d(math.log10)(ip)
  def log1p(ip: ImageProcessor) = d(math.log1p)(ip)
  def exp(ip: ImageProcessor) = d(math.exp)(ip)
  def square(ip: ImageProcessor) = mapF(ip)(v => v * v)
  def sqrt(ip: ImageProcessor) = d(math.sqrt)(ip)
  /**
   * Keeps the sign: -9 gives -3, and 9 gives 3.
   */
  def sqrtWithSign(ip: ImageProcessor) = d(v => math.signum(v) * math.sqrt(math.abs(v)))(ip)
  def cbrt(ip: ImageProcessor) = d(math.cbrt)(ip)
  def reciprocal(ip: ImageProcessor) = mapF(ip)(1f / _)
  def abs(ip: ImageProcessor) = mapF(ip)(math.abs)
  /**
   * math.round on a Float gives an Int, rounding halves up: -2.5 gives -2, and 2.5 gives 3.
   */
  def round(ip: ImageProcessor) = d(v => math.round(v).toDouble)(ip)
  def floor(ip: ImageProcessor) = d(math.floor)(ip)
  def ceil(ip: ImageProcessor) = d(math.ceil)(ip)
  def toRadians(ip: ImageProcessor) = d(math.toRadians)(ip)
  def toDegrees(ip: ImageProcessor) = d(math.toDegrees)(ip)
  def ulp(ip: ImageProcessor) = mapF(ip)(math.ulp)
  def signum(ip: ImageProcessor) = mapF(ip)(math.signum)
  def cos(ip: ImageProcessor) = d(math.cos)(ip)
  def sin(ip: ImageProcessor) = d(math.sin)(ip)
  def tan(ip: ImageProcessor) = d(math.tan)(ip)
  def cosh(ip: ImageProcessor) = d(math.cosh)(ip)
  def sinh(ip: ImageProcessor) = d(math.sinh)(ip)
  def tanh(ip: ImageProcessor) = d(math.tanh)(ip)
  def acos(ip: ImageProcessor) = d(math.acos)(ip)
  def asin(ip: ImageProcessor) = d(math.asin)(ip)
  def atan(ip: ImageProcessor) = d(math.atan)(ip)
  /** an angle in degrees folded into [0, 180): a line's direction regardless of its sense */
  def degreeCircleToHalf(ip: ImageProcessor) = mapF(ip)(v => ((v % 180f) + 180f) % 180f)

  def nanSeg(ip: ImageProcessor) = seg(ip)(_.isNaN)
  def infSeg(ip: ImageProcessor) = seg(ip)(_.isInfinite)
  def positiveInfSeg(ip: ImageProcessor) = seg(ip)(_ == Float.PositiveInfinity)
  def negativeInfSeg(ip: ImageProcessor) = seg(ip)(_ == Float.NegativeInfinity)
  def nanInfSeg(ip: ImageProcessor) = seg(ip)(v => v.isNaN || v.isInfinite)

  /**
   * Stores the IEEE bit pattern of each float value as an integer through set; e.g. 1.0f gives
   * 1065353216.
   */
  def floatToBits(ip: ImageProcessor) = base.mkRet(ip) { ipDst =>
    for (i <- 0 until ip.getPixelCount) ipDst.set(i, floatToIntBits(ip.getf(i)))
  }
  /**
   * The value is read as a float and truncated to Int before its bits are reinterpreted.
   */
  def bitsToFloat(ip: ImageProcessor) = mapF(ip)(v => intBitsToFloat(v.toInt))

  def setFloat(a: Float)(ip: ImageProcessor) = mapF(ip)(_ => a)
  def setInt(a: Int)(ip: ImageProcessor) = mapI(ip)(_ => a)
  def addFloat(a: Float)(ip: ImageProcessor) = mapF(ip)(_ + a)
  def addInt(a: Int)(ip: ImageProcessor) = mapI(ip)(_ + a)
  def subtractFrom(a: Float)(ip: ImageProcessor) = mapF(ip)(a - _)
  def subtractWith(a: Float)(ip: ImageProcessor) = mapF(ip)(_ - a)
  def multiply(a: Float)(ip: ImageProcessor) = mapF(ip)(_ * a)
  /**
   * The DummyImplicit overloads take the image as a second argument in one list; without the
   * implicit they would erase to the same signature as the curried form.
   */
  def multiply(a: Float, ip: ImageProcessor)(implicit d: DummyImplicit): ImageProcessor = multiply(a)(ip)
  def divideWith(a: Float)(ip: ImageProcessor) = mapF(ip)(_ / a)
  def divideFrom(a: Float)(ip: ImageProcessor) = mapF(ip)(a / _)
  def bitAnd(a: Int)(ip: ImageProcessor) = mapI(ip)(_ & a)
  def bitOr(a: Int)(ip: ImageProcessor) = mapI(ip)(_ | a)
  def bitXor(a: Int)(ip: ImageProcessor) = mapI(ip)(_ ^ a)
  /** a is the least value: smaller ones become a */
  def minValue(a: Float)(ip: ImageProcessor) = mapF(ip)(math.max(_, a))
  /** a is the greatest value: larger ones become a */
  def maxValue(a: Float)(ip: ImageProcessor) = mapF(ip)(math.min(_, a))
  /**
   * Negative values with a fractional a give NaN, as math.pow does.
   */
  def gamma(a: Float)(ip: ImageProcessor) = d(math.pow(_, a))(ip)
  def sigmoidWithArg(a: Float)(ip: ImageProcessor) = d(v => 1 / (1 + math.exp(-a * v)))(ip)
  /**
   * Integer division truncates toward zero, e.g. -7 / 2 gives -3; an a of 0 throws
   * ArithmeticException.
   */
  def divInt(a: Int)(ip: ImageProcessor) = mapI(ip)(_ / a)
  def mod(a: Int)(ip: ImageProcessor) = mapI(ip)(_ % a)

  /**
   * Matches use ==, so a NaN a never matches: argToNan(NaN) changes nothing, and notArgTo0(NaN)
   * sets every pixel to 0.
   */
  def argTo0(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v == a) 0f else v)
  def argTo255(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v == a) 255f else v)
  def argToNan(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v == a) Float.NaN else v)
  def argToNan(a: Float, ip: ImageProcessor)(implicit d: DummyImplicit): ImageProcessor = argToNan(a)(ip)
  def notArgTo0(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v != a) 0f else v)
  def notArgTo0(a: Float, ip: ImageProcessor)(implicit d: DummyImplicit): ImageProcessor = notArgTo0(a)(ip)
  def notArgTo255(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v != a) 255f else v)
  def notArgToNan(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v != a) Float.NaN else v)

  /**
   * NaN fails every comparison, so NaN pixels become 0 in all four thresholds.
   */
  def thrHigh(a: Float)(ip: ImageProcessor) = seg(ip)(_ > a)
  def thrHigh(a: Float, ip: ImageProcessor)(implicit d: DummyImplicit): ImageProcessor = thrHigh(a)(ip)
  def thrHighEq(a: Float)(ip: ImageProcessor) = seg(ip)(_ >= a)
  def thrHighEq(a: Float, ip: ImageProcessor)(implicit d: DummyImplicit): ImageProcessor = thrHighEq(a)(ip)
  def thrLow(a: Float)(ip: ImageProcessor) = seg(ip)(_ < a)
  def thrLowEq(a: Float)(ip: ImageProcessor) = seg(ip)(_ <= a)
  def thrLowEq(a: Float, ip: ImageProcessor)(implicit d: DummyImplicit): ImageProcessor = thrLowEq(a)(ip)
  /** the value where the threshold holds, else 0 */
  def semiThrHigh(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v > a) v else 0f)
  def semiThrHighEq(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v >= a) v else 0f)
  def semiThrLow(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v < a) v else 0f)
  def semiThrLowEq(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v <= a) v else 0f)
  /** the lowest a bits of the integer value (get), or of the value read as a float (getf) */
  def numBitsAsGet(a: Float)(ip: ImageProcessor) = mapI(ip)(_ & ((1 << a.toInt) - 1))
  /**
   * An a of 3 gives mask 7: 13.9 is truncated to 13, and 13 & 7 gives 5.
   */
  def numBitsAsGetf(a: Float)(ip: ImageProcessor) = mapF(ip)(v => (v.toInt & ((1 << a.toInt) - 1)).toFloat)

  def nanTo(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v.isNaN) a else v)
  def infTo(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v.isInfinite) a else v)
  def positiveInfTo(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v == Float.PositiveInfinity) a else v)
  def negativeInfTo(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v == Float.NegativeInfinity) a else v)
  def nanInfTo(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v.isNaN || v.isInfinite) a else v)
  def floatMinTo(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v == Float.MinValue) a else v)
  def floatMaxTo(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v == Float.MaxValue) a else v)
  def floatMinMaxTo(a: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v == Float.MinValue || v == Float.MaxValue) a else v)
  /** down to multiples of a */
  def requantize(a: Int)(ip: ImageProcessor) = mapI(ip)(v => v - v % a)

  /**
   * Only exact equality to a is replaced by b; the Int form compares values read with get.
   */
  def changeFloatIntensityOfArgAToArgB(a: Float, b: Float)(ip: ImageProcessor) = mapF(ip)(v => if (v == a) b else v)
  def changeIntIntensityOfArgAToArgB(a: Int, b: Int)(ip: ImageProcessor) = mapI(ip)(v => if (v == a) b else v)
  /** linearly from the image's min..max to a..b */
  def scaleToBetween(a: Float, b: Float)(ip: ImageProcessor) = {
    // minMax passes over NaN because its comparisons fail for it. A constant image gets a k of 0,
    // so every pixel becomes a. E.g. with min 10, max 20, a 0 and b 1, k is 0.1 and 15 maps to
    // 0.5.
    val (min, max) = IntensityFeatures.minMax(ip)
    val k = if (max == min) 0.0 else (b - a) / (max - min)
    d(v => a + (v - min) * k)(ip)
  }
  /**
   * Both ends are inclusive: with a 1 and b 3, the values 1 and 3 both become NaN.
   */
  def rangeToNan(a: Float, b: Float)(ip: ImageProcessor) = mapF(ip)(v => if (a <= v && v <= b) Float.NaN else v)
  /**
   * NaN pixels fail both tests, so they stay NaN.
   */
  def notRangeToNan(a: Float, b: Float)(ip: ImageProcessor) = mapF(ip)(v => if (a <= v && v <= b) v else Float.NaN)
}
