/*
 * Pads an 8-bit slice, converts it to 0-foreground/1-background form, applies only the acute-angle
 * step and maps it back, so output is binary with any nonzero input as 255.
 */
package lpx.ijp.plg.bilevel_thin

import ij.process.ImageProcessor

import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgPad
import lpx.ijp.lib.ProcConv

import lpx.ijp.plg.bilevel_thin.{BilevelThinZsshUtil => Util}

object PreprocessAcuteAngleEmphasis extends ProcConv {
  def titlePostfix = mkTitle("ppAae")
  def procSli(ip: ImageProcessor) = {
    require(Img8.is(ip), "8-bits image required")
    ImgPad.ZeroFill.withPad(ip, 1) { ipPad =>
      Util.convertIntensityInSitu(ipPad)
      Util.acuteAngleEmphasisInSitu(ipPad)
      Util.reConvertIntensityInSitu(ipPad)
      ipPad
    }
  }
}
