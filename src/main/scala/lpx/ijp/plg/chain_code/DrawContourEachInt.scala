/*
 * Parses a chain-code slice and writes every point of each contour into slice z of a float stack,
 * labelling contours 1, 2, 3 in parse order.
 */
package lpx.ijp.plg.chain_code

import ij.process.ImageProcessor
import lpx.ijp.lib._
import UtilImg._

private object DrawContourEachInt extends ProcSliToStk {
  def titlePostfix = "dei"
  def procSliToStk(ip: ImageProcessor) = {
    val ccInStk = Parse(ip)
    var contourIndex = 1
    ImgF.mkFilledIstRet(ccInStk.numX, ccInStk.numY, ccInStk.maxZ + 1){istDst =>
      val ips = ist2ips(istDst)
      ccInStk.cczs.foreach{case ChainCodeWithZ(cc, z) =>
        for (((x, y), i) <- cc.toXys.zipWithIndex) {
          ips(z).setf(x, y, contourIndex)
        }
        // The label runs across all slices and does not restart per z.
        contourIndex += 1
      }
    }
  }
}
