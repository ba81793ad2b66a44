/*
 * Convolves each row with the given odd-length kernel, passed to ImageJ's convolver as a kernel
 * one row high.
 */
package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF

/** 1D convolution */
final class Convolver(kernel: Array[Float], axis: Symbol, name: String)
    extends ProcAxisSwapper(axis, Seq(name)) {
  // An odd length gives the kernel a centre tap.
  require(kernel.size % 2 == 1, "kernel size must be odd")

  def procSliHoriz(ip: ImageProcessor) = {
    ImgF.dupRet(ip, false) {
      ip => (new ij.plugin.filter.Convolver).convolve(ip, kernel, kernel.size, 1)
    }
  }

}
