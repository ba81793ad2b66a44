/*
 * Wraps the 1D transform of Fft1dObj as axis-aware stack processors. Power and Phase reduce each
 * row's real and imaginary parts to one image. Forward keeps the real part and shows the imaginary
 * part in its own window. Inverse rebuilds rows from a real stack and the imaginary stack given to
 * its constructor. Forward and Inverse override procStk with AxisSwapper's two-output and
 * two-input paths, which bypass their single-image procSliHoriz.
 */
package lpx.ijp.plg.filter1d

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Fft
import lpx.ijp.lib.Fft1dObj

object Fft1d {
  final class Power(half: Boolean, axis: Symbol)
      extends ProcAxisSwapper(axis, Seq("fftPower")) {
    def procSliHoriz(ip: ImageProcessor): ImageProcessor = {
      val (ipRe, ipIm) = Fft1dObj.procIp(ip)
      // With half set, the real and imaginary parts each go through Fft.halfHoriz before they are
      // combined.
      if (half) Fft.power(Fft.halfHoriz(ipRe), Fft.halfHoriz(ipIm))
      else Fft.power(ipRe, ipIm)
    }
  }

  final class Phase(half: Boolean, axis: Symbol)
      extends ProcAxisSwapper(axis, Seq("fftPhase")) {
    def procSliHoriz(ip: ImageProcessor): ImageProcessor = {
      val (ipRe, ipIm) = Fft1dObj.procIp(ip)
      if (half) Fft.phase(Fft.halfHoriz(ipRe), Fft.halfHoriz(ipIm))
      else Fft.phase(ipRe, ipIm)
    }
  }

  final class Forward(impTitle: String, axis: Symbol)
      extends ProcAxisSwapper(axis, Seq("fftRe")) {
    override def procStk(ist: ImageStack): ImageStack = {
      val (istRe, istIm) =
        AxisSwapper.procStkGenTwo(ist, axis)(procSliHorizGenTwo)
      // Only the real stack is returned; the imaginary stack is displayed under a title built from
      // impTitle and axis.
      UtilImg.show(istIm, "%s_%sStrfftIm".format(impTitle, axis))
      istRe
    }

    def procSliHoriz(ip: ImageProcessor): ImageProcessor =
      throw new IllegalArgumentException("can't use Fft1d.Forward.procSliHoriz")

    private def procSliHorizGenTwo(ip: ImageProcessor): (ImageProcessor, ImageProcessor) =
      Fft1dObj.procIp(ip)
  }

  final class Inverse(istIm: ImageStack, axis: Symbol)
      extends ProcAxisSwapper(axis, Seq("ifft")) {
    override def procStk(istRe: ImageStack): ImageStack = {
      // Each real slice is paired with the matching slice of the istIm held by this instance
      // before revProcIp combines them.
      AxisSwapper.procTwoStk(istRe, istIm, axis)(procSliHorizArgTwo)
    }

    def procSliHoriz(ip: ImageProcessor): ImageProcessor =
      throw new IllegalArgumentException("can't use Fft1d.Inverse.procSliHoriz")

    private def procSliHorizArgTwo(ipRe: ImageProcessor, ipIm: ImageProcessor): ImageProcessor =
      Fft1dObj.revProcIp(ipRe, ipIm)
  }
}
