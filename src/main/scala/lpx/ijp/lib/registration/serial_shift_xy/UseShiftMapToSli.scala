package lpx.ijp.lib.registration.serial_shift_xy

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg

/**
 * Draws the tiles of a stack on one canvas, each where the shift maps (one between each pair of
 * neighbouring tiles) place it; later tiles cover earlier ones. Tiles and places are scaled by
 * drawScale.
 */
final class UseShiftMapToSli(shiftMap: ImageStack, overlap: Overlap, drawScale: Double) extends ProcStk {
  def titlePostfix = mkTitle("ssxyUseMap", drawScale)

  /** Number of tiles: one more than the shift maps. */
  val dstZ = shiftMap.getSize + 1

  def getDstNumXy(istSrc: ImageStack): (Int, Int) = overlap.getDstNumXy(istSrc, shiftMap, drawScale)

  /** Tile z (0-based) scaled by drawScale, and the place of its top-left corner on the canvas. */
  def calcDrawXyIpAtZ(istSrc: ImageStack, z: Int): (ImageProcessor, Int, Int) = {
    val offset = overlap.getOffsets(istSrc, shiftMap)(z)
    val ip = istSrc.getProcessor(z + 1)
    val (w, h) = UtilImg.dim(ip)
    ip.setInterpolationMethod(ImageProcessor.BILINEAR)
    val ipScaled =
      if (drawScale == 1) ip
      else ip.resize((w * drawScale).round.toInt max 1, (h * drawScale).round.toInt max 1)
    (ipScaled, (offset.dx * drawScale).round.toInt, (offset.dy * drawScale).round.toInt)
  }

  /** A canvas of the source's type with the tiles zs drawn on it in that order. */
  def draw(istSrc: ImageStack, zs: Seq[Int]): ImageProcessor = {
    val (numX, numY) = getDstNumXy(istSrc)
    val ipDst = istSrc.getProcessor(1).createProcessor(numX, numY)
    for (z <- zs) {
      val (ip, dx, dy) = calcDrawXyIpAtZ(istSrc, z)
      ipDst.insert(ip, dx, dy)
    }
    ipDst
  }

  def procStk(istSrc: ImageStack) = UtilImg.ip2ist(draw(istSrc, 0 until dstZ))
}
