/*
 * Parses a chain-code slice and writes each contour into slice z of a float stack, numbering its
 * points 1, 2, 3 along the chain.
 */
package lpx.ijp.plg.chain_code

import ij.process.ImageProcessor
import lpx.ijp.lib._
import UtilImg._

private object DrawContourStepInt extends ProcSliToStk {
  def titlePostfix = "dci"
  def procSliToStk(ip: ImageProcessor) = {
    val ccInStk = Parse(ip)
    ImgF.mkFilledIstRet(ccInStk.numX, ccInStk.numY, ccInStk.maxZ + 1){istDst =>
      val ips = ist2ips(istDst)
      ccInStk.cczs.foreach{case ChainCodeWithZ(cc, z) =>
        for (((x, y), i) <- cc.toXys.zipWithIndex) {
          // Where a contour revisits a pixel, the later step number wins.
          ips(z).setf(x, y, i + 1f)
        }
      }
    }
  }
}
