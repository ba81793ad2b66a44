package lpx.ijp.lib

import ij.process.ImageProcessor

/**
 * Moves an image by (dx, dy) pixels (positive: right, down) into a new image of the same size.
 * The uncovered side is filled as the ImgPad filler pads: Zero with 0, Mirror by reflection,
 * Loop by wrapping round. The source is left unchanged.
 */
object ImgShift {
  sealed abstract class Shift(ip: ImageProcessor, dx: Double, dy: Double, filler: ImgPad.Filler) {
    def apply: ImageProcessor = {
      // Padding by at least the shift keeps translate's 0 fill out of the part cropped back.
      // Fractions of a pixel are interpolated bilinearly, which needs one more pixel round.
      val extra = if (dx.isWhole && dy.isWhole) 0 else 1
      filler.withPad(ip, dx.abs.ceil.toInt + extra, dy.abs.ceil.toInt + extra) { ipPad =>
        ipPad.setInterpolationMethod(ImageProcessor.BILINEAR)
        ipPad.translate(dx, dy)
        ipPad
      }
    }
  }
  final class Zero(ip: ImageProcessor, dx: Double, dy: Double) extends Shift(ip, dx, dy, ImgPad.ZeroFill)
  final class Mirror(ip: ImageProcessor, dx: Double, dy: Double) extends Shift(ip, dx, dy, ImgPad.Mirror)
  final class Loop(ip: ImageProcessor, dx: Double, dy: Double) extends Shift(ip, dx, dy, ImgPad.Loop)
}
