/*
 * Command-line tool that opens an image and splits each slice into R, G and B. It locates dots in
 * each channel in binary mode and records each dot's intensity. For every threshold from 1 to 255,
 * it prints the slice index, channel, threshold, surviving dot count and minimum dot distance.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.ImgC
import lpx.ijp.lib.UtilImg.ist2ips
import lpx.ijp.lib.UtilImg.openAsIstOrRaise

object ForDotsSupportMinDistCmd extends lpx.ijp.lib.Util.AppBase {
  def main(args: Array[String]) {
    // Expects exactly one argument, the image path.
    if (args.size != 1) usage("<imgFile>")
    val ist = openAsIstOrRaise(args(0))
    for ((ip, z) <- ist2ips(ist).zipWithIndex) {
      val (ipR, ipG, ipB) = ImgC.split(ip)

      val dwiR = ForDotsLocater.locateDots(ipR, true).map(loc =>
        new DotWithIntensity(loc, ipR.getf(loc.x, loc.y))
      )
      val dwiG = ForDotsLocater.locateDots(ipG, true).map(loc =>
        new DotWithIntensity(loc, ipG.getf(loc.x, loc.y))
      )
      val dwiB = ForDotsLocater.locateDots(ipB, true).map(loc =>
        new DotWithIntensity(loc, ipB.getf(loc.x, loc.y))
      )

      def dispResult(prefix: String, dwi: Array[DotWithIntensity]) {
        // 閾値を上げながらintensityの弱いdotsを除いていき, minDistの変化をみる.
        (1 to 255).foreach { thr =>
          // Drops dots weaker than thr, so the count can only shrink as thr rises.
          val dots = dwi.filter(_.intensity >= thr).map(_.loc)
          println(f"$z $prefix $thr ${dots.size} ${ForDotsLoc.minDist(dots)}")
        }
      }
      dispResult("R", dwiR)
      dispResult("G", dwiG)
      dispResult("B", dwiB)
    }
  }
}
