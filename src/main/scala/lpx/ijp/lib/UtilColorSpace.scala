/*
 * Defines colour value types for several colour models and converts between them, with Rgb as the
 * hub: each Rgb channel is a double, nominally 0..1. Hsv, Hsl, YCbCr, YPbPr, Yiq and CieLab
 * convert back to Rgb, and each of their toAwtColor calls goes through that Rgb. RgbObj handles
 * bytes and packed 0xRRGGBB ints, and reads such pixels from an ImageJ ImageProcessor. One Lab
 * converter and one XYZ converter are shared by every Rgb and CieLab value.
 */
package lpx.ijp.lib

import java.awt.color.{ColorSpace => CS}

import ij.process.ImageProcessor
import java.awt.Color

object UtilColorSpace {
  /** (red, green, blue), each 0..255 */
  type RgbTuple = (Int, Int, Int)

  /**
   * Scales 0..1 to 0..255, rounding before clamping: 0.5 gives 128, 1.2 gives 306 which is clamped
   * to 255, and -0.1 gives 0.
   */
  private def double2byte(x: Double): Int = x.*(255.0).round.toInt.min(255).max(0)

  // shared converters, created once for all colour instances
  private val csLab = new LabColorSpace()
  /**
   * Java's built-in CIEXYZ space, whose fromRGB takes sRGB float components.
   */
  private val csXyz = CS.getInstance(CS.CS_CIEXYZ)

  case class Rgb(red: Double, green: Double, blue: Double) {
    def toBytes = (double2byte(red), double2byte(green), double2byte(blue))

    /**
     * Packs as 0xRRGGBB with no alpha, for example Rgb(1, 0.5, 0) gives bytes (255, 128, 0) and
     * the int 16744448.
     */
    def toInt = {
      val (r, g, b) = toBytes
      (r << 16) + (g << 8) + b
    }

    /**
     * These are lazy so each instance computes its extremes once, and toHsv, toHsl and getHue all
     * share them.
     */
    private lazy val maxVal = red.max(green).max(blue)
    private lazy val maxCh = val2ch(maxVal)
    private lazy val minVal = red.min(green).min(blue)

    /**
     * Compares by exact equality and checks red first, so ties go to red, then green: Rgb(1, 0, 1)
     * counts as red.
     */
    private def val2ch(value: Double) =
      if (value == red) 'red
      else if (value == green) 'green
      else 'blue

    def toHsv = Hsv(
      hue = getHue,
      saturation = if (maxVal == 0) 0 else 1.0 - (minVal / maxVal),
      value = maxVal
    )

    def toHsl = Hsl(
      hue = getHue,
      saturation =
        if (maxVal == minVal) 0.0
        else {
          // For example Rgb(1, 0.5, 0) has l = 0.5, which takes the first branch, so s = (1 - 0) /
          // 1 = 1.
          val l = (maxVal + minVal) / 2.0
          if (l <= 0.5) (maxVal - minVal) / (2.0 * l)
          else (maxVal - minVal) / (2.0 - 2.0 * l)
        },
      lightness = (maxVal + minVal) / 2.0
    )

    /**
     * These luma weights differ from those in toYPbPr, so the y values of the two models are not
     * interchangeable.
     */
    def toYCbCr = YCbCr(
      y = (+0.29891 * red) + (+0.58661 * green) + (0.11448 * blue),
      cb = (-0.16874 * red) + (-0.33126 * green) + (0.50000 * blue),
      cr = (+0.50000 * red) + (-0.41869 * green) + (-0.08131 * blue)
    )

    def toYPbPr = {
      YPbPr(
        y = 0.2126 * red + 0.7152 * green + 0.0722 * blue,
        pb = -0.1146 * red + -0.3854 * green + 0.5 * blue,
        pr = 0.5 * red + -0.4542 * green + -0.0458 * blue
      )
    }

    /**
     * Returns the hue in degrees, with 0 for any grey (d = 0). For Rgb(1, 0.5, 0), red is the
     * maximum, d = 1 and fact = 60, so h = 0 + 0.5 * 60 = 30. Raw results can be negative, such as
     * -60 for Rgb(1, 0, 1), which is why h goes through Geom.normAngle with bounds 0 and 360.
     */
    private def getHue = {
      val d = maxVal - minVal
      if (0.0 == d) 0.0 else {
        val fact = 60.0 / d
        val h = maxCh match {
          case 'red => 0.0 + (green - blue) * fact
          case 'green => 120.0 + (blue - red) * fact
          case 'blue => 240.0 + (red - green) * fact
        }
        Geom.normAngle(h, 0.0, 360.0)
      }
    }

    def toYiq = Yiq(
      0.299 * red + 0.587 * green + 0.114 * blue,
      0.597 * red - 0.274 * green - 0.322 * blue,
      0.211 * red - 0.522 * green + 0.311 * blue
    )

    def toCieLab = {
      val vct = csLab.fromRGB(Array(red.toFloat, green.toFloat, blue.toFloat))
      CieLab(vct(0).toDouble, vct(1).toDouble, vct(2).toDouble)
    }

    def toCieLab2 = {
      // Undoes the sRGB gamma curve, using a linear segment below 0.04045 and the 2.4 power above
      // it.
      val sr = if (red < 0.04045) red / 12.92 else Math.pow((red + 0.055) / 1.055, 2.4)
      val sg = if (green < 0.04045) green / 12.92 else Math.pow((green + 0.055) / 1.055, 2.4)
      val sb = if (blue < 0.04045) blue / 12.92 else Math.pow((blue + 0.055) / 1.055, 2.4)

      // Converts linear sRGB to XYZ and divides x and z by the reference white's X and Z, so white
      // maps to (1, 1, 1).
      val x = (0.412453 * sr + 0.357580 * sg + 0.180423 * sb) / 0.950456
      val y = 0.212671 * sr + 0.715160 * sg + 0.072169 * sb
      val z = (0.019334 * sr + 0.119193 * sg + 0.950227 * sb) / (1.088754)

      // Uses the cube root above 0.008856 and a linear segment below it. For white, x, y and z are
      // all 1, so fx = fy = fz = 1, L = 100 and a = b = 0.
      val (fy, l) =
        if (y > 0.008856) {
          val fy = Math.pow(y, 1.0/3.0)
          (fy, (116.0 * fy) - 16)
        } else (7.787 * y + 16.0/116.0, 903.3 * y)

      val fx = if (x > 0.008856) Math.pow(x, 1.0/3.0) else 7.787 * x + 16.0/116.0
      val fz = if (z > 0.008856) Math.pow(z, 1.0/3.0) else 7.787 * z + 16.0/116.0

      val a = 500 * (fx - fy)
      val b = 200 * (fy - fz)

      CieLab(l, a, b)
    }

    def toCieXyz = {
      val vct = csXyz.fromRGB(Array(red.toFloat, green.toFloat, blue.toFloat))
      CieXyz(vct(0), vct(1), vct(2))
    }

    /**
     * For example Rgb(1, 0, 0) gives (1/3, 1, 0.75).
     */
    def toEc090520 = Ec090520(
      (red + green + blue) / 3.0,
      (red + (1.0 - blue)) / 2.0,
      (red + 2 * (1.0 - green) + blue) / 4.0
    )

    /**
     * For example Rgb(1, 0, 0) gives (1/3, 0.5, -0.25).
     */
    def toI1I2I3 = I1I2I3(
      (red + green + blue) / 3.0,
      (red - blue) / 2.0,
      (2 * green - red - blue) / 4.0
    )

    /**
     * The float Color constructor throws IllegalArgumentException for any channel outside 0..1,
     * which Rgb values from other models can produce.
     */
    def toAwtColor = new Color(red.toFloat, green.toFloat, blue.toFloat)

    private def normalize = Rgb(
      red.max(0.0).min(1.0),
      green.max(0.0).min(1.0),
      blue.max(0.0).min(1.0)
    )

    /**
     * Mixes the two colours linearly, and normalize then clamps each channel to 0..1. For example,
     * red 1 at opacity 0.25 over a background red of 0 gives 0.25.
     */
    def blendByOpacity(background: Rgb, opacity: Double) = Rgb(
      red = (red * opacity) + (background.red * (1 - opacity)),
      green = (green * opacity) + (background.green * (1 - opacity)),
      blue = (blue * opacity) + (background.blue * (1 - opacity))
    ).normalize
  }

  case class Hsv(hue: Double, saturation: Double, value: Double) {
    def normalize = Hsv(
      Geom.normAngle(hue, 0.0, 360.0),
      saturation.min(1.0).max(0.0),
      value.min(1.0).max(0.0)
    )

    /**
     * hi picks the 60-degree sector and f is the position within it. For hue 30, s 1 and v 1: hi =
     * 0, f = 0.5, p = 0 and t = 0.5, giving Rgb(1, 0.5, 0), the inverse of toHsv. A negative hue
     * makes hi negative, which no case matches, so it throws MatchError; normalize keeps the hue
     * within Geom.normAngle's bounds.
     */
    def toRgb = {
      if (0 == saturation) {
        Rgb(value, value, value)
      } else {
        val hi = (hue / 60.0).floor.toInt % 6
        val f = hue / 60.0 - (hue / 60.0).floor
        val p = value * (1 - saturation)
        val q = value * (1 - f * saturation)
        val t = value * (1 - (1 - f) * saturation)

        hi match {
          case 0 => Rgb(value, t, p)
          case 1 => Rgb(q, value, p)
          case 2 => Rgb(p, value, t)
          case 3 => Rgb(p, q, value)
          case 4 => Rgb(t, p, value)
          case 5 => Rgb(value, p, q)
        }
      }
    }

    def toAwtColor = toRgb.toAwtColor
  }

  case class Hsl(hue: Double, saturation: Double, lightness: Double) {
    def normalize = Hsl(
      Geom.normAngle(hue, 0.0, 360.0),
      saturation.min(1.0).max(0.0),
      lightness.min(1.0).max(0.0)
    )

    def toRgb = {
      // Maps a position on the unit hue circle to a channel value: it ramps from p up to q over
      // the first sixth, holds q until one half, ramps back down until two thirds, and stays at p
      // after that.
      def tc2c(tc: Double, q: Double, p: Double) = {
        if (tc < (1.0 / 6.0)) p + ((q - p) * 6.0 * tc)
        else if (tc < (1.0 / 2.0)) q
        else if (tc < (2.0 / 3.0)) p + ((q - p) * 6.0 * ((2.0 / 3.0) - tc))
        else p
      }
      // q is the upper channel level and p the lower one, so s = 1 and l = 0.5 give q = 1 and p =
      // 0.
      val q =
        if (lightness < 0.5) lightness * (1 + saturation)
        else lightness + saturation - (lightness * saturation)
      val p = 2 * lightness - q
      // Scales hue to turns, then offsets red by +1/3 and blue by -1/3, each wrapped by
      // Geom.normAngle with bounds 0 and 1.
      val hk = hue / 360.0
      val tR = Geom.normAngle(hk + (1.0 / 3.0), 0.0, 1.0)
      val tG = Geom.normAngle(hk, 0.0, 1.0)
      val tB = Geom.normAngle(hk - (1.0 / 3.0), 0.0, 1.0)
      Rgb(tc2c(tR, q, p), tc2c(tG, q, p), tc2c(tB, q, p))
    }

    def toAwtColor = toRgb.toAwtColor
  }

  case class YCbCr(y: Double, cb: Double, cr: Double) {
    def toRgb = Rgb(
      y + 1.402 * cr,
      y - 0.34414 * cb - 0.71414 * cr,
      y + 1.772 * cb
    )
    def toAwtColor = toRgb.toAwtColor
  }

  case class YPbPr(y: Double, pb: Double, pr: Double) {
    def toRgb = Rgb(
      y + (1.5748 * pr),
      y + (-0.187 * pb) + (-0.4678 * pr),
      y + (1.8558 * pb)
    )
    def toAwtColor = toRgb.toAwtColor
  }

  case class Yiq(y: Double, i: Double, q: Double) {
    def toRgb = Rgb(
      y + 0.956 * i + 0.621 * q,
      y - 0.273 * i - 0.647 * q,
      y - 1.107 * i + 1.704 * q
    )
    def toAwtColor = toRgb.toAwtColor
  }

  case class CieLab(lStar: Double, aStar: Double, bStar: Double) {
    /**
     * Built once at construction and reused by every toRgb call.
     */
    private val arr = Array(lStar.toFloat, aStar.toFloat, bStar.toFloat)
    def toRgb: Rgb = {
      val arrRgb = csLab.toRGB(arr)
      Rgb(arrRgb(0).toDouble, arrRgb(1).toDouble, arrRgb(2).toDouble)
    }

    def toAwtColor = toRgb.toAwtColor
  }

  case class Ec090520(c1: Double, c2: Double, c3: Double)

  case class I1I2I3(i1: Double, i2: Double, i3: Double)

  case class CieXyz(x: Double, y: Double, z: Double)

  object RgbObj {
    /**
     * For example fromBytes(255, 128, 0) gives Rgb(1.0, about 0.502, 0.0).
     */
    def fromBytes(r: Int, g: Int, b: Int) = Rgb(r / 255.0, g / 255.0, b / 255.0)

    /**
     * Alpha bits are ignored.
     */
    def int2r(i: Int) = (i & 0x00ff0000) >>> 16

    def int2g(i: Int) = (i & 0x0000ff00) >>> 8

    def int2b(i: Int) = (i & 0x000000ff)

    def int2bytes(i: Int) = (int2r(i), int2g(i), int2b(i))

    /**
     * Combines with + rather than |, so each argument must lie in 0..255, or it spills into the
     * neighbouring channel.
     */
    def bytes2int(r: Int, g: Int, b: Int) = (r << 16) + (g << 8) + b

    def bytesTuple2int(rgb: (Int, Int, Int)) = {
      val (r, g, b) = rgb
      (r << 16) + (g << 8) + b
    }

    def fromInt(i: Int) = fromBytes(int2r(i), int2g(i), int2b(i))

    def fromAwtColor(c: Color) = fromBytes(c.getRed, c.getGreen, c.getBlue)

    /**
     * require throws IllegalArgumentException unless ImgC.is(cp) holds. The pixel at linear index
     * idx is read as a packed int and split into bytes.
     */
    def get(cp: ImageProcessor, idx: Int): (Int, Int, Int) = {
      require(ImgC.is(cp), "colorProcessor required")
      val i = cp.get(idx)
      (int2r(i), int2g(i), int2b(i))
    }

    def get(cp: ImageProcessor, x: Int, y: Int): (Int, Int, Int) = {
      require(ImgC.is(cp), "colorProcessor required")
      val i = cp.get(x, y)
      (int2r(i), int2g(i), int2b(i))
    }

    /**
     * Returns a weighted grey level on the 0..255 scale, for example 0xFF0000 gives 255 * 0.298 =
     * 75.99.
     */
    def toGrayScale(i: Int) = int2r(i) * .298 + int2g(i) * .587 + int2b(i) * .114
  }

}
