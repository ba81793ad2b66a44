/*
 * Parses a chain-code slice and draws each contour at 255 on slice z of an 8-bit stack with maxZ +
 * 1 slices.
 */
package lpx.ijp.plg.chain_code

import ij.process.ImageProcessor
import lpx.ijp.lib._
import UtilImg._

private object DrawContour extends ProcSliToStk {
  def titlePostfix = "dc"
  def procSliToStk(ip: ImageProcessor) = {
    val ccInStk = Parse(ip)
    Img8.mkFilledIstRet(ccInStk.numX, ccInStk.numY, ccInStk.maxZ + 1){istDst =>
      val ips = ist2ips(istDst)
      ccInStk.cczs.foreach{case ChainCodeWithZ(cc, z) =>
        cc.draw(ips(z), 255)
      }
    }
  }
}
