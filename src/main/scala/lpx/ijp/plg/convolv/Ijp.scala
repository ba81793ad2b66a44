/*
 * ImageJ plugin that convolves the current image with another open image as PSF. It rebuilds the
 * PSF choice from the open windows, asks for dimension mode, PSF and calculation mode, then
 * returns a task that runs proc with a function choosing one of the three convolution objects by
 * calculation and dimension mode.
 */
package lpx.ijp.plg.convolv

import ij.IJ
import ij.ImageStack
import lpx.ijp.lib.LpxGenericDialog
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilImg.ip2ist
import lpx.ijp.lib.WinList

/**
 * Convolution of two images
 */
object Ijp extends LpxPlugIn {
  /**
   * The dimension mode names target and PSF dimensionality: 2D on 2D, 3D stack on 2D, 3D stack on
   * 3D.
   */
  private val dimMode = arg("dimMode", Seq('dim2x2, 'dim3x2, 'dim3x3))
  private val psf = arg("psf", LpxGenericDialog.Choice.empty)
  private val calcMode = arg("calcMode", Seq('spatial, 'fft, 'fht))

  override def config(argStr: String) = {
    val impTgt = IJ.getImage
    val wl = WinList.all
    
    psf.resetChoice(wl)
    input(dimMode, psf, calcMode, overwrite)
    
    // The chosen index refers to the window list captured before the dialog.
    val impPsf = wl.getImp(psf().idx)
    
    val ipTgt = impTgt.getProcessor
    val ipPsf = impPsf.getProcessor
    val istTgt = impTgt.getStack
    val istPsf = impPsf.getStack
    // Processors, stacks and modes are read now and captured by the closure.
    val dimModeSym = dimMode.getSym
    
    Some(() => proc(impTgt, Some((ist: ImageStack) => {
      calcMode.getSym match {
        case 'spatial => dimModeSym match {
          // The 2D results are converted into a stack, matching the other branches.
          case 'dim2x2 => ip2ist(ConvolvInSpatial.dim2x2(ipTgt, ipPsf))
          case 'dim3x2 => ConvolvInSpatial.dim3x2(istTgt, ipPsf)
          case 'dim3x3 => ConvolvInSpatial.dim3x3(istTgt, istPsf)
        }
        case 'fft => dimModeSym match {
          case 'dim2x2 => ip2ist(ConvolvByFft.dim2x2(ipTgt, ipPsf))
          case 'dim3x2 => ConvolvByFft.dim3x2(istTgt, ipPsf)
          case 'dim3x3 => ConvolvByFft.dim3x3(istTgt, istPsf)
        }
        case 'fht => dimModeSym match {
          case 'dim2x2 => ip2ist(ConvolvByFht.dim2x2(ipTgt, ipPsf))
          case 'dim3x2 => ConvolvByFht.dim3x2(istTgt, ipPsf)
          // Only fft and spatial have a 3D-kernel version.
          case 'dim3x3 => throw new IllegalArgumentException("not supported mode")
        }
      }
    }), None, {
      // Symbol toString has a leading apostrophe, so 'dim2x2 becomes "dim2x2".
      dimModeSym.toString.drop(1)
    }))
  }
}
