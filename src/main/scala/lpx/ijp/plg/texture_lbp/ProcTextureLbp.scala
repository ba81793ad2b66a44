/*
 * Converts each slice into an 8-bit LBP code image. For every pixel, the 3x3 neighbourhood is read
 * from a mirror-padded copy. The centerer turns the nine values into a threshold, and the
 * rotationer turns values plus threshold into a code stored at the same position. titlePostfix
 * joins both postfixes, e.g. "lbpAvgInvar".
 */
package lpx.ijp.plg.texture_lbp

import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgPad
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg

final class ProcTextureLbp(centerer: Centerer, rotationer: Rotationer) extends ProcConv {
  ////////////////////////////////////////////////////////////////////////////////////
  def titlePostfix: String = "lbp" + centerer.postfix + rotationer.postfix

  ////////////////////////////////////////////////////////////////////////////////////
  def procSli(ip: ImageProcessor): ImageProcessor = {
    Img8.mkRet(ip) { ipRet =>
      val padSize = 1
      // One pixel of mirrored padding on each side gives border pixels a full neighbourhood;
      // padded coordinate = original + padSize.
      val ipPad = ImgPad.Mirror.procSli(ip, padSize, padSize)
      val (numX, numY) = UtilImg.dim(ip)

      (0 until numY).foreach { y =>
        (0 until numX).foreach { x =>
          // Row-major layout: index 4 is the pixel itself, 0 top-left, 8 bottom-right, which
          // Rotationer relies on. For pixel (0,0) it reads padded (0,0) to (2,2).
          def getFloat9(orgX: Int, orgY: Int) =
            Array(ipPad.getf(orgX - 1 + padSize, orgY - 1 + padSize),
              ipPad.getf(orgX + 0 + padSize, orgY - 1 + padSize),
              ipPad.getf(orgX + 1 + padSize, orgY - 1 + padSize),
              ipPad.getf(orgX - 1 + padSize, orgY + 0 + padSize),
              ipPad.getf(orgX + 0 + padSize, orgY + 0 + padSize),
              ipPad.getf(orgX + 1 + padSize, orgY + 0 + padSize),
              ipPad.getf(orgX - 1 + padSize, orgY + 1 + padSize),
              ipPad.getf(orgX + 0 + padSize, orgY + 1 + padSize),
              ipPad.getf(orgX + 1 + padSize, orgY + 1 + padSize))

          val float9 = getFloat9(x, y)
          val centerIntensity = centerer(float9)
          ipRet.set(x, y, rotationer(float9, centerIntensity))
        }
      }
    }
  }
}
