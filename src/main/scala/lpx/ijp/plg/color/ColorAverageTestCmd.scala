/*
 * Builds random color samples, averages each sample in five color models (RGB, HSV cylinder, HSV
 * cone, CIE XYZ, CIE Lab), prints every color, and saves the results as an image. main calls
 * process once per iteration; process returns one image row of the source pixels, two black
 * separators, then the five averages. main then draws row y from iteration y.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.ImgC
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.rng.RngBase

import java.awt.color.ColorSpace
import java.awt.Color
import lpx.ijp.lib.Util.AppBase

/** Experimient to determine which color-average yields the best results. */
object ColorAverageTestCmd extends AppBase {

  private val colorSpace_sRGB : ColorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB)
  
  override def main(args: Array[String]): Unit = {
    if (args.length != 2)
      usage("<numPixels> <numIter>")
      
    val numPixels  = args(0).toInt
    val numIter    = args(1).toInt
    val rnd        = RngBase()
      
    // Every row has numPixels + 7 entries, so the width of the first row fits all rows.
    val colorLines = Array.fill(numIter)(process(numPixels, rnd))
    
    val ipDst = ImgC.mkRet(colorLines.head.length, colorLines.length) {ipDst =>
      for { 
        (line, y) <- colorLines.zipWithIndex 
        (color, x) <- line.zipWithIndex 
      } {
        ipDst.setColor(color)
        ipDst.drawPixel(x, y)
      }
    }
    UtilImg.saveAs(ipDst, "ColorAverageTestCmd-OUT.tif")
  }

  private def color2hsv(p: Color): (Float, Float, Float) = {
    val hsv = Array.ofDim[Float](3)
    Color.RGBtoHSB(p.getRed, p.getGreen, p.getBlue, hsv)
    (hsv(0), hsv(1), hsv(2))
  }

  private def hsv2color(hsv: (Float, Float, Float)): Color = {
    // Hue, saturation and value are clamped to 0..1, since the averages are computed in doubles
    // and may stray outside that range.
    val h = hsv._1 max 0 min 1f
    val s = hsv._2 max 0 min 1f
    val v = hsv._3 max 0 min 1f
    new Color(Color.HSBtoRGB(h, s, v))
  }

  private def printColor(remark: String, p: Color): Unit = {
    val hsv = color2hsv(p)
    println(f"${remark}RGB: ${p.getRed}%3d ${p.getGreen}%3d ${p.getBlue}%3d\tHSV: ${hsv._1}%.3f ${hsv._2}%.3f ${hsv._3}%.3f")
  }

  private def averageOnHsvCylinderOrHsvCone(pixels: Array[Color], asCone:Boolean): Color = {
    val hsvs = pixels map color2hsv
    val vals = hsvs map (_._3)
    // Hue is an angle, so each (hue, saturation) pair becomes a point on a circle before
    // averaging. Example: hues 0.95 and 0.05 at saturation 1 give points (0.951, -0.309) and
    // (0.951, 0.309), whose mean (0.951, 0) yields hue 0 rather than 0.5.
    val (xs,ys) = (hsvs map {hsv =>
      val (h,s) = (hsv._1, hsv._2)
      val x = s * math.cos(h * 2 * math.Pi)
      val y = s * math.sin(h * 2 * math.Pi)
      // In cone mode the point is also scaled by value, so dark pixels pull less on the averaged
      // hue and saturation.
      if (asCone)
        (hsv._3 * x, hsv._3 * y)
      else 
        (x, y)
    }).unzip
    val avgX = xs.sum / xs.length
    val avgY = ys.sum / ys.length
    // atan2 returns an angle that can be negative; it is normalized with bounds 0 and 2π, then
    // divided by 2π to give a hue fraction.
    val avgHue = lpx.ijp.lib.Geom.normAngle(math.atan2(avgY, avgX), 0, 2*math.Pi) / (2*math.Pi)
    // Saturation is the mean point's distance from the center, so opposite hues cancel toward
    // gray; it is capped at 1.
    val avgSat = math.hypot(avgX, avgY) max 0d min 1d
    val avgVal = vals.sum / vals.length
    val avgHsv = (avgHue.toFloat, avgSat.toFloat, avgVal)
    hsv2color(avgHsv)
  }
  
  private def color2lab(pixel: Color): (Double, Double, Double) = {
    val lab = lpx.ijp.lib.UtilColorSpace.RgbObj.fromAwtColor(pixel).toCieLab2
    (lab.lStar, lab.aStar, lab.bStar)
  }

  private def averageOnCieLabCube(pixels: Array[Color]): Color = {
    val labs = pixels map color2lab
    val ls = labs map (_._1)
    val as = labs map (_._2)
    val bs = labs map (_._3)
    // Lab components are plain arithmetic means.
    val avgL = ls.sum / ls.length
    val avgA = as.sum / as.length
    val avgB = bs.sum / bs.length
    new lpx.ijp.lib.UtilColorSpace.CieLab(avgL, avgA, avgB).toRgb.toAwtColor
  }

  private def color2xyz(pixel: Color): (Double, Double, Double) = {
    // The 0..255 channels are scaled to 0..1, the range ColorSpace conversions work in.
    val xyz = colorSpace_sRGB.toCIEXYZ(Array(
      pixel.getRed   / 255f, 
      pixel.getGreen / 255f, 
      pixel.getBlue  / 255f
    ))
    (xyz(0), xyz(1), xyz(2))
  }

  private def averageOnCieXyzCube(pixels: Array[Color]): Color = {
    val xyzs = pixels map color2xyz
    val xs = xyzs map (_._1)
    val ys = xyzs map (_._2)
    val zs = xyzs map (_._3)
    val avgX = xs.sum / xs.length
    val avgY = ys.sum / ys.length
    val avgZ = zs.sum / zs.length
    val rgbNormalized = colorSpace_sRGB.fromCIEXYZ(Array(avgX.toFloat, avgY.toFloat, avgZ.toFloat))
    new Color(rgbNormalized(0), rgbNormalized(1), rgbNormalized(2))
  }

  private def averageOnRgbCube(pixels: Array[Color]): Color = {
    // Each channel mean is rounded and clamped to 0..255; reds 10 and 13 give 11.5, which rounds
    // to 12.
    val avgRed   = ((pixels map (_.getRed)).sum   / pixels.length.toDouble).round.toInt max 0 min 255
    val avgGreen = ((pixels map (_.getGreen)).sum / pixels.length.toDouble).round.toInt max 0 min 255
    val avgBlue  = ((pixels map (_.getBlue)).sum  / pixels.length.toDouble).round.toInt max 0 min 255
    new java.awt.Color(avgRed, avgGreen, avgBlue)
  }

  private def process(numPixels: Int, rnd:RngBase): Array[Color] = {
    lpx.ijp.lib.Util.accArr[Color]{acc =>

      val srcPixels = 
        Array.fill(numPixels)(new java.awt.Color(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)))    
      
      def printAndRegister(remark:String,p:Color): Unit = { acc+=p; printColor(remark,p) }  
      
      srcPixels foreach (printAndRegister("src: \t\t", _))
      // Two black pixels separate the source pixels from the averages in each image row.
      acc += Color.BLACK
      acc += Color.BLACK
      
      // The call order here fixes the column order of the averages, the same in every row.
      printAndRegister("avgRgbCube: \t", averageOnRgbCube(srcPixels))
      printAndRegister("avgHsvCyl: \t", averageOnHsvCylinderOrHsvCone(srcPixels, false))
      printAndRegister("avgHsvCone: \t", averageOnHsvCylinderOrHsvCone(srcPixels, true))
      printAndRegister("avgCieXyzCube: \t", averageOnCieXyzCube(srcPixels))
      printAndRegister("avgCieLabCube: \t", averageOnCieLabCube(srcPixels))
    }
  }
}
