/*
 * Splits each slice of an RGB image stack into three float channels of a colour space chosen by
 * symbol. procStk walks the slices on one thread and calls procSli for each. procSli picks a
 * per-pixel converter, and procSliByConverter applies it to every pixel, caching results by
 * colour. The channels come back either as one combined stack or as three stacks, one per channel.
 */
package lpx.ijp.plg.color

import scala.collection.mutable.ArrayBuffer
import scala.collection.mutable.HashMap

import java.awt.color.ColorSpace
import ij.ImageStack
import ij.process.ImageProcessor
import ij.process.ColorSpaceConverter
import lpx.ijp.lib.{Util, UtilImg, ImgF, LabColorSpace}
import lpx.ijp.lib.UtilColorSpace.{Rgb, RgbObj}

final class Rgb2ColorSpace(private val combineToSingleStk: Boolean) {

    def procStk(ist: ImageStack, name: Symbol): Array[ImageStack] = {
        val ipsAbc = Util accArr {(buf: ArrayBuffer[(ImageProcessor, ImageProcessor, ImageProcessor)]) =>
            UtilImg iterIstSingleThr (ist, (ip: ImageProcessor) => buf += procSli(ip, name))
        }
        // The combined stack holds every slice's first channel, then every second channel, then
        // every third. With two slices, the labels run 0-ch1, 1-ch1, 0-ch2, 1-ch2, 0-ch3, 1-ch3.
        if (combineToSingleStk) {
            val istDst = UtilImg genIst {
                (acc: ArrayBuffer[Tuple2[ImageProcessor, String]]) =>
                    for (i <- 0 until ipsAbc.length) acc += Tuple2(ipsAbc(i)._1, "%s-ch1" format i)
                    for (i <- 0 until ipsAbc.length) acc += Tuple2(ipsAbc(i)._2, "%s-ch2" format i)
                    for (i <- 0 until ipsAbc.length) acc += Tuple2(ipsAbc(i)._3, "%s-ch3" format i)
            }
            Array[ImageStack](istDst)
        }
        else {
            // Returns exactly three stacks, in channel order, each built using the input stack as
            // its template.
            Array[ImageStack]( 
                    UtilImg.ips2istWithTemplate(ipsAbc.map(_._1), ist),
                    UtilImg.ips2istWithTemplate(ipsAbc.map(_._2), ist),
                    UtilImg.ips2istWithTemplate(ipsAbc.map(_._3), ist)
            )
        }
    }

    def procSli(ip: ImageProcessor, name: Symbol): Tuple3[ImageProcessor, ImageProcessor, ImageProcessor] = {
        // Every call of the returned function reuses the same three-element buffer instead of
        // allocating a new one for each pixel.
        def viaAwtColorSpace(cs: ColorSpace): Function1[Rgb, Tuple3[Double, Double, Double]] = {
            val floats = new Array[Float](3)
            return (rgb: Rgb) => {
                floats(0) = rgb.red.toFloat
                floats(1) = rgb.green.toFloat
                floats(2) = rgb.blue.toFloat
                val dst = cs fromRGB floats
                Tuple3(dst(0).toDouble, dst(1).toDouble, dst(2).toDouble)
            }
        }
        val proc: Function1[Rgb, Tuple3[Double, Double, Double]] = 
            // Any symbol not listed here raises a MatchError before any pixel is read.
            name match {
                case 'HSV            => (rgb: Rgb) => {val x = rgb.toHsv; (x.hue      , x.saturation       , x.value)}
                case 'HSL            => (rgb: Rgb) => {val x = rgb.toHsl; (x.hue      , x.saturation       , x.lightness)}
                case 'CIEXYZ         => viaAwtColorSpace( ColorSpace getInstance ColorSpace.CS_CIEXYZ )
                case 'CIELAB         => viaAwtColorSpace( new LabColorSpace )
                case 'CIELAB2_speedy => (rgb: Rgb) => {val x = rgb.toCieLab2; (x.lStar      , x.aStar            , x.bStar)}
                // Doubles L and shifts a and b by 110. For example, L 50, a -110 and b 20 become
                // 100, 0 and 130.
                case 'CIELAB3_speedyByte => 
                                        (rgb: Rgb) => {val x = rgb.toCieLab2; (x.lStar * 2.0, x.aStar + 110.0, x.bStar + 110.0)} // byte packing
                case 'CIELAB4_ijEachPix => {
                    // One converter is built per slice and shared by every pixel's call.
                    val converter = new ColorSpaceConverter
                    (rgb: Rgb) => {val x = converter RGBtoLAB rgb.toInt; (x(0), x(1), x(2))}
                }
                case 'YCbCr          => (rgb: Rgb) => {val x = rgb.toYCbCr; (x.y      , x.cb               , x.cr)}
                case 'YPbPr          => (rgb: Rgb) => {val x = rgb.toYPbPr; (x.y      , x.pb               , x.pr)}
                case 'YIQ            => (rgb: Rgb) => {val x = rgb.toYiq  ; (x.y      , x.i                , x.q)}
                case 'EC090520       => (rgb: Rgb) => {val x = rgb.toEc090520; (x.c1       , x.c2              , x.c3)}
                case 'I1I2I3         => (rgb: Rgb) => {val x = rgb.toI1I2I3; (x.i1       , x.i2              , x.i3)}
                case 'RGB            => (rgb: Rgb) => {(rgb.red ,rgb.green             ,rgb.blue)}
            }
        procSliByConverter(ip, proc)
    }
    

    private def procSliByConverter(ip: ImageProcessor, proc: Function1[Rgb, Tuple3[Double, Double, Double]]): Tuple3[ImageProcessor, ImageProcessor, ImageProcessor] = {
        
        // 結果を保存する各画像
        val ipDstA = ImgF mk ip
        val ipDstB = ImgF mk ip
        val ipDstC = ImgF mk ip

        // 画素毎に処理のキャッシュ
        val hash = HashMap[Int, Tuple3[Float, Float, Float]]()
        
        for (i <- 0 until ip.getPixelCount) {
            val pixel = ip.get(i)
            val (fa, fb, fc) = hash getOrElseUpdate (pixel, {
                val (r, g, b) = proc(int2rgb(pixel)) // 画素のここでの変換
                (r.toFloat, g.toFloat, b.toFloat)
            })
            // The channel values are narrowed to Float before caching, so Double precision from
            // proc is lost.
            ipDstA setf (i, fa)
            ipDstB setf (i, fb)
            ipDstC setf (i, fc)
        }
        
        Tuple3(ipDstA, ipDstB, ipDstC)
    }
    
    private def int2rgb(i: Int): Rgb = RgbObj fromInt i
}
