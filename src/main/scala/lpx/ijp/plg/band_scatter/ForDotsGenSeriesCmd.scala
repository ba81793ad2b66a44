/*
 * Turns each slice of an image into a TIFF stack that shows that slice's dots appearing step by
 * step, for two chosen colour bands. main opens the image, picks one stack per band and hands each
 * pair of slices to processForDot. processForDot finds the dots in each band and sorts them by
 * pixel intensity, brightest first. It then adds them in groups of equal intensity, switching
 * between the bands so that their counts stay near ratioXy. After every step mkIp draws the dots
 * added so far as one colour frame, and each slice's frames are saved as one stack.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.Util._
import ij.process.ImageProcessor
import lpx.ijp.lib.{Img8, UtilImg}
import UtilImg.{ips2ist, saveAs}
import lpx.ijp.plg.band_scatter.Common._
import lpx.ijp.plg.filter2d.IjMax

import scala.collection.mutable.ArrayBuffer

object ForDotsGenSeriesCmd extends AppBase {

  /**
   * Any argument count other than seven calls usage. Slices are paired by index through zip, so a
   * longer band stack has its extra slices ignored.
   */
  override def main(args: Array[String]): Unit = {
    if (args.size != 7)
      usage("<imgFile> <bandX:r|g|b> <bandY:r|g|b> <maxNumDotsXy> <ratioXy:-> <postMaxFilter:-> <prefix>")
    val ips = UtilImg.openAsIpsOrRaise(args(0))
    val bandX = colorStr2int(args(1))
    val bandY = colorStr2int(args(2))
    val (ipsA, ipsB) = getSelectedIpsPair(ips, bandX, bandY)

    val maxNumDots: Int = args(3).toInt
    val ratioXy: Double = toDoubleWithDefault(args(4), 1.0)
    val postMaxFilter: Double = toDoubleWithDefault(args(5), -1.0)
    val prefix = args(6)
    for (((ipA, ipB), z) <- ipsA.zip(ipsB).zipWithIndex) {

      processForDot(ipA, ipB, bandX, bandY, z, maxNumDots, ratioXy, postMaxFilter, prefix)
    }
  }


  /**
   * Each band's dots are drawn on their own blank 8-bit image, and the two images are merged into
   * one colour image through bandX and bandY.
   */
  private def mkIp(numX: Int, numY: Int,
           dotsA: Seq[ForDotsLoc], dotsB: Seq[ForDotsLoc],
           bandX: Int, bandY: Int, postMaxFilter: Double): ImageProcessor = {

    // 8-bit image with the given dots set to 255, optionally dilated by a max filter
    def mkIp8(dots: Seq[ForDotsLoc]) = Img8.mkRet(numX, numY) {
      ip1 =>
        for (dot <- dots) {
          ip1.set(dot.x, dot.y, 255)
        }
        if (postMaxFilter > 0)
          new IjMax(postMaxFilter).procSliInSitu(ip1)
    }

    val ipA = mkIp8(dotsA)
    val ipB = mkIp8(dotsB)

    toIpColorFromSelectedIpPairs(ipA, ipB, bandX, bandY, false)
  }

  private def processForDot(ipA: ImageProcessor, ipB: ImageProcessor, bandX: Int, bandY: Int,
                    z: Int, maxNumDotsGiven: Int, ratioXy: Double, postMaxFilter: Double, prefix:String): Unit = {
    val ipsAndTitles = accArr { accIpsAndTitles: ArrayBuffer[(ImageProcessor, String)] =>

      val (numX, numY) = UtilImg.dim(ipA)
      val locAacc = new ArrayBuffer[ForDotsLoc]()
      val locBacc = new ArrayBuffer[ForDotsLoc]()
      var dwiA = ForDotsLocater.locateDots(ipA, true).map(loc => DotWithIntensity(loc, ipA.getf(loc.x, loc.y))).sortBy(-_.intensity) //descending: big values first
      var dwiB = ForDotsLocater.locateDots(ipB, true).map(loc => DotWithIntensity(loc, ipB.getf(loc.x, loc.y))).sortBy(-_.intensity) //descending: big values first

      // Caps the target at the total number of dots found in both bands.
      val maxNumDots = maxNumDotsGiven.min(dwiA.size + dwiB.size)

      // A slice where either band yields no dot is skipped (no file), since head throws on an empty list.
      if (dwiA.isEmpty || dwiB.isEmpty) return
      var thrA = dwiA.head.intensity
      var thrB = dwiB.head.intensity

      // span takes every dot tied at the top intensity, so one step can add several dots at once.
      val (dwiAhead, dwiAtail) = dwiA.span(_.intensity == thrA)
      val (dwiBhead, dwiBtail) = dwiB.span(_.intensity == thrB)
      dwiA = dwiAtail
      dwiB = dwiBtail
      locAacc ++= dwiAhead.map(_.loc)
      locBacc ++= dwiBhead.map(_.loc)

      accIpsAndTitles += ((mkIp(numX, numY, locAacc, locBacc, bandX, bandY, postMaxFilter), "%s %s %s".format(locAacc.size ,locBacc.size,locAacc.size+locBacc.size)))
      // The size is checked before dots are added, so the last frame may hold more than
      // maxNumDots. The loop also stops as soon as either band runs out of dots.
      while (dwiB.nonEmpty &&
        dwiA.nonEmpty && ((locAacc.size + locBacc.size) <= maxNumDots)) {
        // With ratioXy 2, six A dots and two B dots give 6/2 = 3 > 2, so the next intensity group
        // comes from B.
        if (dwiB.nonEmpty && ((locAacc.size / ratioXy) > locBacc.size)) {
          thrB = dwiB.head.intensity
          val (dwiBhead, dwiBtail) = dwiB.span(_.intensity == thrB)
          dwiB = dwiBtail

          locBacc ++= dwiBhead.map(_.loc)

        } else {
          thrA = dwiA.head.intensity

          val (dwiAhead, dwiAtail) = dwiA.span(_.intensity == thrA)
          dwiA = dwiAtail

          locAacc ++= dwiAhead.map(_.loc)

        }

        accIpsAndTitles += ((mkIp(numX, numY, locAacc, locBacc, bandX, bandY, postMaxFilter),
          "%s %s %s".format(locAacc.size ,locBacc.size,locAacc.size+locBacc.size)))
      }
    }

    val (ips, titles) = ipsAndTitles.unzip
    val stack = ips2ist(ips, titles)

    // For prefix "out" and slice 0, this writes "out-z0.tif".
    saveAs(stack, "%s-z%s.tif".format(prefix,z))

  }

}
