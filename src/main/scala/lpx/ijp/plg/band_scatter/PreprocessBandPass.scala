/*
 * Band-pass filters an image with a difference of Gaussians built once from bpHi and bpLo,
 * optionally clamps negatives through Min0, then returns floats or converts to bytes, per-slice
 * scaled or not.
 */
package lpx.ijp.plg.band_scatter

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcConv
import lpx.ijp.plg.filter2d.ToByteType
import lpx.ijp.plg.band_pass.DiffOfGaussian
import lpx.ijp.plg.color.ExpandColorCh
import lpx.ijp.plg.band_pass.Min0

/** Band-Pass filtering for scatter */
final class PreprocessBandPass(
    bpHi: Double,
    bpLo: Double,
    discardMinus: Boolean,
    scale: Boolean) extends ProcConv {

  private val dogFilter = new DiffOfGaussian(bpHi, bpLo)

  def titlePostfix =
    mkTitle("bp", bpHi, bpLo, discardMinus, scale)

  def procSli(ipSrc: ImageProcessor) =
    ExpandColorCh.withExpandSlice(ipSrc) { istExpandedSrc =>
      procExpandedStk(istExpandedSrc, false)
    }

  /**
   * Expects an already channel-expanded stack; wantFloat true skips the byte conversion, leaving
   * filtered float values for callers such as peak picking.
   */
  def procExpandedStk(istExpandedSrc: ImageStack, wantFloat: Boolean): ImageStack = {
    val istBp = dogFilter(istExpandedSrc)
    val istFloat = if (discardMinus) Min0(istBp) else istBp

    if (wantFloat)
      istFloat
    else
      if (scale)
        ToByteType.SliScale(istFloat)
      else
        ToByteType.NoScale(istFloat)
  }
}
