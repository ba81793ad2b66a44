/*
 * Builds an RGB stack the size of the overlay in which each pure-black overlay pixel takes the
 * reference pixel at the same spot. process pairs each overlay slice with the reference slice at
 * the nearest relative depth, converts both to RGB and scales the reference to the overlay's width
 * and height before merging pixel by pixel. main takes two image paths and saves the result as
 * 00-DST.tif.
 */
package lpx.ijp.plg.flow

import ij.ImagePlus
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilColorSpace
import lpx.ijp.lib.UtilImg

object Overlay extends Util.AppBase{

  override
  def main(args:Array[String]){
    if(args.size != 2)
      this usage("<ovlImg> <refImg>")

    val impDst = Overlay.process(UtilImg.openOrRaise(args(0)), UtilImg.openOrRaise(args(1)))
    UtilImg.saveAs(impDst, "00-DST.tif")
  }

  /**
   * ovlImg と refImg の Z サイズはそれぞれ異なっていても良い
   * ovlImg の黒 (0,0,0) の画素には refImg の画素が入る
   */
  def process(impOvl:ImagePlus, impRef:ImagePlus):ImagePlus = {
    def toRgb(ip:ImageProcessor) = if (ImgC is ip) ip else ip.convertToRGB()

    def toOvlSize(ip:ImageProcessor, ipsOvl:Array[ImageProcessor], ovlNumX:Int, ovlNumY:Int) = {
      // Rejects a processor taken from the overlay stack, because its interpolation setting is
      // changed here.
      require(!ipsOvl.contains(ip))
      val (w, h) = UtilImg dim ip
      if(w == ovlNumX && h == ovlNumY) ip
      else {
        ip setInterpolationMethod ImageProcessor.BILINEAR
        ip resize (ovlNumX, ovlNumY)
      }
    }

    val ipsOvl = UtilImg ist2ips impOvl.getStack
    val ipsRef = UtilImg ist2ips impRef.getStack

    val (ovlNumX, ovlNumY, ovlNumZ) = UtilImg dim ipsOvl
    val (refNumX, refNumY, refNumZ) = UtilImg dim ipsRef

    // Each reference slice gets its relative depth z/(refNumZ-1); for example, three slices give
    // 0, 0.5 and 1.
    val refRatioAndIdx = for(z <- 0 until refNumZ) yield (z.toDouble / (refNumZ - 1), z)
    def getNearRefFrame(ovlZ:Int) = {
      val ovlRatio = ovlZ.toDouble / (ovlNumZ - 1)
      // With four overlay slices, ovlZ=1 gives 0.333, whose nearest reference depth is 0.5, so
      // index 1; on a tie minBy keeps the earlier slice.
      val nearRefIdx = (refRatioAndIdx minBy { ri => math.abs(ri._1 - ovlRatio) })._2
      ipsRef(nearRefIdx)
    }

    val istDst = UtilImg mkIst (ovlNumZ, ovlZ => {
      import UtilColorSpace.RgbObj
      val ipOvl = toRgb(ipsOvl(ovlZ))
      val ipRef = toRgb(toOvlSize(getNearRefFrame(ovlZ), ipsOvl, ovlNumX, ovlNumY))
      val ipDst = ImgC mkRet (ipOvl, { dst =>
        for(y <- 0 until ovlNumY) {
          for(x <- 0 until ovlNumX) {
            val (ovlR, ovlG, ovlB) = RgbObj get (ipOvl, x, y)
            val (refR, refG, refB) = RgbObj get (ipRef, x, y)
            if(ovlR==0 && ovlG==0 && ovlB==0)
              dst set (x, y, RgbObj bytes2int (refR & 0xFF, refG & 0xFF, refB & 0xFF))
            else
              dst set (x, y, RgbObj bytes2int (ovlR & 0xFF, ovlG & 0xFF, ovlB & 0xFF))
          }
        }
      })
      (ipDst, "z%s".format(ovlZ))})
    new ImagePlus(impOvl.getTitle + "_ov", istDst)
  }

}
