/*
 * Converts RGB images through a lookup stack in which each 256-slice block is one output channel.
 * Each pixel's value is read from the slice chosen by its blue level, at position (red, green).
 * The result is one float stack per channel.
 */
package lpx.ijp.plg.color

import scala.collection.JavaConversions._
import ij._
import ij.process._
import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib.Explicits._
import lpx.ijp.lib._
import lpx.ijp.lib.UtilColorSpace.RgbObj

final class ConvFromRgbByStk(istConv: ImageStack) extends ProcNotShow {
  private val (istConvNumX, istConvNumY, istConvNumZ) = dim(istConv)
  require(
    (istConvNumX, istConvNumY) == (256, 256) && istConvNumZ % 256 == 0,
    "256 * 256 * (n*256) stack required"
  )
  /**
   * A table of 768 slices gives 3 output channels.
   */
  private val numDstCh = istConvNumZ / 256
  private val ipsConv = ist2ips(istConv)

  def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn) : Unit = {
    val ipsArr = procStkToIps(ist)
    for (ch <- 0 until numDstCh) {
      // ipsArr holds one processor per channel for each input slice; taking entry ch regroups them
      // into one stack per channel, shown with suffix ch0, ch1 and so on.
      val istOut = ips2istWithTemplate(ipsArr.map{ _(ch) }, ist)
      show(istOut, imp, lpl, "ch" + ch)
    }
  }

  private def procStkToIps(ist: ImageStack) = mapIst(ist, ip2ips(_))

  /** ipDst: float x numDstCh
    * ipSrc: rgb
    * ipConv: 256 x 256 float slices, indexed by b + 256 * ch, sampled at (r, g)
    */
  private def ip2ips(ip: ImageProcessor) = {
    val ipDstArr = ist2ips(
      ImgF.mkFilledIst(ip.getWidth, ip.getHeight, numDstCh)
    )
    val ipSrc = ImgC.asType(ip, false)
    for (i <- 0 until ip.getPixelCount) {
      val (r, g, b) = RgbObj.get(ipSrc, i)
      for ((ipDst, ch) <- ipDstArr.zipWithIndex) {
        ipDst.setf(i, ipsConv(b + 256 * ch).getf(r, g))
      }
    }
    ipDstArr
  }

  /**
   * Looks up a single colour directly and returns numDstCh floats in channel order; any component
   * outside 0-255 fails the require.
   */
  def conv(r: Int, g: Int, b: Int) = {
    require(
      r >= 0 && r <= 255 && g >= 0 && g <= 255 && b >= 0 && b <= 255,
      "rgb must be 0-255"
    )
    (for (ch <- 0 until numDstCh) yield {
      ipsConv(b + 256 * ch).getf(r, g)
    }).toArray
  }

}
