/*
 * Gives access to slice z of a stack together with the slices above and below it, so that the
 * 3x3x3 neighbourhood of a pixel on the centre slice can be read. Dimensions come from the centre
 * slice only. Neighbourhood reads use Common's voxel numbering, with the pixel itself at index 13.
 */
package lpx.ijp.plg.filter3d

import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg

/**
 * 提供元画素からは3枚のスライスが重なったものとして処理を行う場合がありその場合に使用する。
 */
class TriSli(val z: Int, ipU: ImageProcessor, val ipC: ImageProcessor, ipD: ImageProcessor) {
  val (numX, numY) = UtilImg.dim(ipC)
  val numXy = numX * numY

  /** z means ipC. */
  def getIntensity(px: Int, py: Int): Float = ipC.getf(px, py)

  /**
   * Only pz of z - 1, z or z + 1 is accepted; any other value throws IllegalArgumentException
   * naming both values.
   */
  def getIntensity(px: Int, py: Int, pz: Int): Float = {
    pz match {
      case pu if pu == z - 1 => ipU.getf(px, py)
      case pc if pc == z => ipC.getf(px, py)
      case pd if pd == z + 1 => ipD.getf(px, py)
      case x => throw new IllegalArgumentException("pz range error: z=%s, pz=%s".format(z, x))
    }
  }

  def getIntensitiesFromCoors(coors: Array[(Int, Int, Int)]): Array[Float] =
    coors map { case (px, py, pz) => getIntensity(px, py, pz) }

  /**
   * True when the centre pixel is nonzero and at least one of its 26 neighbours is zero;
   * evaluation stops at the first zero found. Reads cover x - 1 to x + 1 and y - 1 to y + 1.
   */
  def isBorderFg(x: Int, y: Int): Boolean =
    ipC.get(x, y) != 0 && (
    // z-1 sli
    ipU.get(x - 1, y - 1) == 0 || ipU.get(x, y - 1) == 0 || ipU.get(x + 1, y - 1) == 0 || ipU.get(x - 1, y) == 0
    || ipU.get(x, y) == 0 || ipU.get(x + 1, y) == 0 || ipU.get(x - 1, y + 1) == 0 || ipU.get(x, y + 1) == 0
    || ipU.get(x + 1, y + 1) == 0
    // z sli
    || ipC.get(x - 1, y - 1) == 0 || ipC.get(x, y - 1) == 0 || ipC.get(x + 1, y - 1) == 0 || ipC.get(x - 1, y) == 0
    || ipC.get(x + 1, y) == 0 || ipC.get(x - 1, y + 1) == 0 || ipC.get(x, y + 1) == 0 || ipC.get(x + 1, y + 1) == 0
    // z+1 sli
    || ipD.get(x - 1, y - 1) == 0 || ipD.get(x, y - 1) == 0 || ipD.get(x + 1, y - 1) == 0 || ipD.get(x - 1, y) == 0
    || ipD.get(x, y) == 0 || ipD.get(x + 1, y) == 0 || ipD.get(x - 1, y + 1) == 0 || ipD.get(x, y + 1) == 0
    || ipD.get(x + 1, y + 1) == 0)

  /**
   * Packs the 27 flags with bools2int, so the upper-left voxel of slice z - 1 ends up in bit 27.
   */
  def neiBits(x: Int, y: Int): Int = Common.bools2int(neiBools(x, y))
  // 以下のスライス内のx,yの並びは、左上を(0, 0)、右下を(2, 2)として扱う。
  def neiBools(x: Int, y: Int): Array[Boolean] = Array(
    // z-1 sli
    ipU.get(x - 1, y - 1) != 0, ipU.get(x, y - 1) != 0, ipU.get(x + 1, y - 1) != 0, ipU.get(x - 1, y) != 0,
    ipU.get(x, y) != 0, ipU.get(x + 1, y) != 0, ipU.get(x - 1, y + 1) != 0, ipU.get(x, y + 1) != 0,
    ipU.get(x + 1, y + 1) != 0,
    // z sli
    ipC.get(x - 1, y - 1) != 0, ipC.get(x, y - 1) != 0, ipC.get(x + 1, y - 1) != 0, ipC.get(x - 1, y) != 0,
    ipC.get(x, y) != 0, ipC.get(x + 1, y) != 0, ipC.get(x - 1, y + 1) != 0, ipC.get(x, y + 1) != 0,
    ipC.get(x + 1, y + 1) != 0,
    // z+1 sli
    ipD.get(x - 1, y - 1) != 0, ipD.get(x, y - 1) != 0, ipD.get(x + 1, y - 1) != 0, ipD.get(x - 1, y) != 0,
    ipD.get(x, y) != 0, ipD.get(x + 1, y) != 0, ipD.get(x - 1, y + 1) != 0, ipD.get(x, y + 1) != 0,
    ipD.get(x + 1, y + 1) != 0)
}
