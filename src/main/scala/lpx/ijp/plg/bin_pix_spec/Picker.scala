/*
 * Marks the pixels of one kind in each slice. pix2bool picks the IpPixSpec predicate once, and
 * each slice gets its own IpPixSpec. The after symbol decides the output: draw gives a new 0/255
 * image, while white, black and flip paint the found pixels into the image from ImgA.dupRet.
 */
package lpx.ijp.plg.bin_pix_spec

import ij.process.ImageProcessor
import lpx.ijp.lib._

final class Picker(sym: Symbol, after: Symbol, outIs0: Boolean)
extends WithTitle(sym) {
  private val pix2bool = sym match {
    case 'isolated => ps: IpPixSpec => ps.isIsolated _
    case 'end => ps: IpPixSpec => ps.isEnd _
    case 'onLine => ps: IpPixSpec => ps.isOnLine _
    case 'branch => ps: IpPixSpec => ps.isBranch _
    case 'cross => ps: IpPixSpec => ps.isCross _
    case 'border4 => ps: IpPixSpec => ps.isBorder4 _
    case 'hole => ps: IpPixSpec => ps.isHole _
    case 'cutEnd => ps: IpPixSpec => ps.isCutEnd _
  }
  def procSli(ip: ImageProcessor): ImageProcessor = {
    val ps = new IpPixSpec(ip, !outIs0)
    after match {
      case 'draw => ps.mkBinIpBy(pix2bool(ps))
      case 'white =>
        ImgA.dupRet(ip, false){ ipTgt =>
          ps.setBy(ipTgt, 255, pix2bool(ps))
        }
      case 'black =>
        ImgA.dupRet(ip, false){ ipTgt =>
          ps.setBy(ipTgt,   0, pix2bool(ps))
        }
      case 'flip =>
        ImgA.dupRet(ip, false){ ipTgt =>
          ps.flipBy(ipTgt, pix2bool(ps))
        }
    }
  }
}
