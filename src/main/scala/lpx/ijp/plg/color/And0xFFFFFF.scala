/*
 * Masks every pixel value of each slice with 0x00FFFFFF, clearing its top eight bits and keeping
 * the low 24.
 */
package lpx.ijp.plg.color

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgA, ProcConv}

object And0xFFFFFF extends ProcConv{
  override def titlePostfix = mkTitle("and0xFFFFFF")
  override def procSli(ip: ImageProcessor) = {
    ImgA.mkRet(ip){ ipDst =>
      for(i <- 0 until ip.getPixelCount)
        // For example, 0xFF123456 becomes 0x00123456, while values already below 0x01000000 pass
        // through unchanged.
        ipDst set(i, ip.get(i) & 0x00FFFFFF)
    }
  }
}
