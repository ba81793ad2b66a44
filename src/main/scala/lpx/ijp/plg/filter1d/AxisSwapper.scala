/*
 * Applies a routine that works along x to another axis by moving that axis onto x, calling the
 * routine, and moving the result back. For 'y, each slice is transposed with swapXy before and
 * after the call. For 'z, the whole stack passes through SwapAxis.swapZx before and after, and the
 * 'x path does the work. Every variant throws IllegalArgumentException for an axis it does not
 * match.
 */
package lpx.ijp.plg.filter1d

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgBase, UtilImg}
import lpx.ijp.plg.swap_axis.SwapAxis

object AxisSwapper {
  def procSli(ip: ImageProcessor, axis: Symbol)
             (procX: (ImageProcessor) => ImageProcessor): ImageProcessor =
    // Only 'x and 'y are matched here, since a single slice has no z, so 'z throws like any other
    // symbol.
    axis match {
      case Symbol("x") => procX(ip)
      case Symbol("y") => procY(ip)(procX)
      case other => throw new IllegalArgumentException(s"not supported axis: $axis")
    }

  def procStk(ist: ImageStack, axis: Symbol)
             (procX: (ImageProcessor) => ImageProcessor): ImageStack =
    axis match {
      case Symbol("x") => UtilImg.ist2ist(ist, procX(_))
      case Symbol("y") => UtilImg.ist2ist(ist, procY(_)(procX))
      case Symbol("z") => procZ(ist)(procX)
      case other => throw new IllegalArgumentException(s"not supported axis: $axis")
    }

  def procStkGenTwo(ist: ImageStack, axis: Symbol)
                   (procX: (ImageProcessor) => (ImageProcessor, ImageProcessor))
  : (ImageStack, ImageStack) = axis match {
    case Symbol("z") =>
      val istRot = SwapAxis.swapZx(ist)
      // After swapZx the former z axis lies along x, so the 'x branch does the work.
      val (istA, istB) = procStkGenTwo(istRot, 'x)(procX)
      (SwapAxis.swapZx(istA), SwapAxis.swapZx(istB))
    case _ =>
      // Both arrays are indexed by slice number, so ipsA(z) and ipsB(z) always come from the same
      // input slice.
      val ipsA = Array.ofDim[ImageProcessor](ist.getSize)
      val ipsB = Array.ofDim[ImageProcessor](ist.getSize)
      axis match {
        case Symbol("x") =>
          UtilImg.iterIstZ(ist) { (ip, z) =>
            val (a, b) = procX(ip)
            ipsA(z) = a
            ipsB(z) = b
          }
        case Symbol("y") =>
          UtilImg.iterIstZ(ist) { (ip, z) =>
            // A 100x40 slice reaches procX as 40x100. If procX keeps that size, both outputs are
            // transposed back to 100x40.
            val ipRot = swapXy(ip)
            val (a, b) = procX(ipRot)
            ipsA(z) = swapXy(a)
            ipsB(z) = swapXy(b)
          }
        case other => throw new IllegalArgumentException(s"not supported axis: $axis")
      }
      (UtilImg.ips2istWithTemplate(ipsA, ist), UtilImg.ips2istWithTemplate(ipsB, ist))
  }

  def procTwoStk(istA: ImageStack, istB: ImageStack, axis: Symbol)
                (procX: (ImageProcessor, ImageProcessor) => ImageProcessor)
  : ImageStack = axis match {
    case Symbol("z") =>
      SwapAxis.swapZx(procTwoStk(SwapAxis.swapZx(istA), SwapAxis.swapZx(istB), 'x)(procX))
    case _ =>
      // Slice z of istA is paired with slice z of istB, so istB needs at least as many slices as
      // istA.
      val ipsDst = Array.ofDim[ImageProcessor](istA.getSize)
      val ipsB = UtilImg.ist2ips(istB)
      axis match {
        case Symbol("x") =>
          UtilImg.iterIstZ(istA) { (ipA, z) =>
            ipsDst(z) = procX(ipA, ipsB(z))
          }
        case Symbol("y") =>
          UtilImg.iterIstZ(istA) { (ipA, z) =>
            // Both inputs are transposed so their pixels line up for procX, and only its single
            // result is transposed back.
            ipsDst(z) = swapXy(procX(swapXy(ipA), swapXy(ipsB(z))))
          }
        case other => throw new IllegalArgumentException(s"not supported axis: $axis")
      }
      UtilImg.ips2istWithTemplate(ipsDst, istA)
  }

  def procY(ip: ImageProcessor)
           (procX: (ImageProcessor) => ImageProcessor): ImageProcessor = {
    swapXy(procX(swapXy(ip)))
  }

  def procZ(ist: ImageStack)
           (procX: (ImageProcessor) => ImageProcessor): ImageStack = {
    SwapAxis.swapZx(UtilImg.ist2ist(SwapAxis.swapZx(ist), procX))
  }

  // transposes the image, exchanging the x and y axes
  private def swapXy(ip: ImageProcessor): ImageProcessor = {
    val (w, h) = UtilImg.dim(ip)
    ImgBase(ip).mkRet(h, w) { ipDst =>
      for (y <- 0 until h; x <- 0 until w) ipDst.set(y, x, ip.get(x, y))
    }
  }
}
