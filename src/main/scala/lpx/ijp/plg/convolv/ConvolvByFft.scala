/*
 * Convolves a target image with a PSF in the frequency domain: both inputs become transform
 * buffers, the target buffer is multiplied in place by the PSF buffer, inverted back to an image
 * and quadrant-swapped. In the 3D-target, 2D-PSF case the PSF buffer is built once and shared by
 * the per-slice calls, while the 3D case transforms whole stacks at once.
 */
package lpx.ijp.plg.convolv

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Fft2dObj
import lpx.ijp.lib.Fft3dObj
import lpx.ijp.lib.Fft.swapQuadrantsInSitu
import lpx.ijp.lib.FftBuf2d
import lpx.ijp.lib.UtilImg.ips2istWithTemplate
import lpx.ijp.lib.UtilImg.ist2ips
import lpx.ijp.lib.UtilImg.ist2ist

object ConvolvByFft {

  def dim2x2(ipTgt: ImageProcessor, ipPsf: ImageProcessor): ImageProcessor = {
    val fftPsf = Fft2dObj.getBuf(ipPsf)
    dim2xFft2(ipTgt, fftPsf)
  }

  def dim3x2(istTgt: ImageStack, ipPsf: ImageProcessor): ImageStack = {
    // Built once, outside the per-slice function, so every slice reuses the same PSF buffer.
    val fftPsf = Fft2dObj.getBuf(ipPsf)
    ist2ist(istTgt, dim2xFft2(_, fftPsf))
  }

  def dim3x3(istTgt: ImageStack, istPsf: ImageStack): ImageStack = {
    // (0) prepare buffer
    val fftTgt = Fft3dObj.getBuf(ist2ips(istTgt))
    val fftPsf = Fft3dObj.getBuf(ist2ips(istPsf))

    // (3) multiply
    fftTgt.multiplyInSitu(fftPsf)
    // (4) ifft
    val ipsDst = fftTgt.getInvIps(true)
    // (5) swap
    swapQuadrantsInSitu(ipsDst)
    ips2istWithTemplate(ipsDst, istTgt)
  }

  /**
   * The target buffer is multiplied in place, so each call builds a fresh one from its image.
   */
  private def dim2xFft2(ipTgt: ImageProcessor, fftPsf: FftBuf2d): ImageProcessor = {
    // (0) prepare buffer
    val fftTgt = Fft2dObj.getBuf(ipTgt)
    // (2) multiply
    fftTgt.multiplyInSitu(fftPsf)
    // (3) ifft
    val ip = fftTgt.getInvIp(true)
    // (4) swap
    swapQuadrantsInSitu(ip)
    ip
  }

}
