/*
 * Measures blobs on every binary threshold slice and summarizes each measure across slices. For
 * each slice, the 1 side is the slice itself and the 0 side is its inverse limited to the mask.
 * Each side yields component count, irregularity, displacement, inertia and area ratios, stored
 * per slice index in the arrays. calc fills all the arrays first and then turns each one into a
 * Stat with getStat.
 */
package lpx.ijp.plg.texture_sgf

import java.awt.geom.Point2D
import ij.process.{Blitter, ImageProcessor}
import lpx.ijp.lib.Img8
import lpx.ijp.lib.PixGrp
import lpx.ijp.lib.UtilImg._

class SgfCalc(ipsBin: Array[ImageProcessor], ipMask: ImageProcessor) {
  private val numZ = ipsBin.size

  /**
   * Pixel count of the mask, the denominator of tArea.
   */
  private val areaOfMask: Double = calcArea(ipMask)
  /**
   * Reference point for every blob's displacement.
   */
  private val centroidOfMask = PixGrp.getByIntensity(ipMask, 255).getCentroid

  private val noc0 = Array.ofDim[Double](numZ)
  private val noc1 = Array.ofDim[Double](numZ)

  private val wIrgl0 = Array.ofDim[Double](numZ)
  private val wIrgl1 = Array.ofDim[Double](numZ)

  private val disp0 = Array.ofDim[Double](numZ)
  private val disp1 = Array.ofDim[Double](numZ)
  private val inrt0 = Array.ofDim[Double](numZ)
  private val inrt1 = Array.ofDim[Double](numZ)

  private val tArea0 = Array.ofDim[Double](numZ)
  private val tArea1 = Array.ofDim[Double](numZ)

  private val cArea0 = Array.ofDim[Double](numZ)
  private val cArea1 = Array.ofDim[Double](numZ)

  /**
   * Counts only pixels equal to 255.
   */
  private def calcArea(ipMask: ImageProcessor): Int = {
    (0 until ipMask.getPixelCount).count(ipMask.get(_) == 255)
  }

  /**
   * Inverts a copy of the slice and ANDs it with the mask, so pixels below the threshold inside
   * the mask form the 0 side.
   */
  private def getMaskedInvertedIp(ip: ImageProcessor) =
    Img8.dupRet(ip, false) { ipDst =>
      ipDst.invert
      blitterInSitu(ipDst, ipMask, Blitter.AND)
    }

  /**
   * Size-weighted mean irregularity: for sizes 10 and 30 with irregularity 1 and 2, the result is
   * (10+60)/40 = 1.75.
   */
  private def getWIrgl(blobs: Array[PixGrp]): Double = {
    if (blobs.size == 0) {
      0.0d
    } else {
      var areaXirgl = 0.0d
      var sumArea = 0.0d

      blobs foreach { pg =>
        val sz = pg.size
        areaXirgl += sz * pg.getIrregularity
        sumArea += sz
      }
      areaXirgl / sumArea
    }
  }

  /**
   * Distance from the mask centroid divided by the radius of a disc of the blob's area,
   * sqrt(size/pi). For example, size 314 gives radius 10, so a distance of 20 yields 2.
   */
  private def getNormalizedDisplacement(pg: PixGrp) = {
    val (cX, cY) = pg.getCentroid
    val (cXm, cYm) = centroidOfMask

    val dist = (new Point2D.Double(cX, cY)).distance(cXm, cYm)
    math.sqrt(math.Pi) * dist / math.sqrt(pg.size)
  }

  /**
   * Disp is the mean normalized displacement. Inrt weights each displacement by blob size but
   * still divides by the blob count, not the total area.
   */
  private def getDispAndInrt(z: Int, blobs: Array[PixGrp]): (Double, Double) = blobs.size match {

    case 0 => (0.0d, 0.0d)
    case _ =>
      // Displacement 
      var sumNd = 0.0d
      // Inertia
      var sumNdXarea = 0.0d

      blobs foreach { pg =>
        val nd = getNormalizedDisplacement(pg)

        sumNd += nd
        sumNdXarea += nd * pg.size
      }

      (sumNd / blobs.size, sumNdXarea / blobs.size)
  }

  private def getSumOfSize(blobs: Array[PixGrp]) = blobs.foldLeft(0.0d) {
    (acc, blob) => acc + blob.size
  }

  /**
   * Writes index z of every per-slice array; calc relies on every index being filled before
   * getStat runs.
   */
  private def calcFeatureSourcesOfSlice(z: Int) = {

    val ip1 = Img8 asType (ipsBin(z), false)
    val ip0 = getMaskedInvertedIp(ip1)

    // Blobs are filtered with size limit 2 before all the measures below.
    val blobs0 = PixGrp filterOutSmall (PixGrp getBlobs (ip0, false), 2)
    val blobs1 = PixGrp filterOutSmall (PixGrp getBlobs (ip1, false), 2)

    //Set number of components (Noc).

    noc0(z) = blobs0.size
    noc1(z) = blobs1.size

    //Set weighted average of object’s irregularity (WIrgl).

    wIrgl0(z) = getWIrgl(blobs0)
    wIrgl1(z) = getWIrgl(blobs1)

    //Set displacement and inertia.

    val (d0, i0) = getDispAndInrt(z, blobs0)
    disp0(z) = d0
    inrt0(z) = i0

    val (d1, i1) = getDispAndInrt(z, blobs1)
    disp1(z) = d1
    inrt1(z) = i1

    //Set total size ratio (TArea).

    val totalSize0 = getSumOfSize(blobs0)
    val totalSize1 = getSumOfSize(blobs1)
    // Ratio of blob pixels to mask pixels on each side.
    tArea0(z) = totalSize0 / areaOfMask
    tArea1(z) = totalSize1 / areaOfMask

    //Set component size average (CArea).

    cArea0(z) = 0.0 == noc0(z) match {
      case true => 0.0d
      case _ => totalSize0 / noc0(z)
    }

    cArea1(z) = 0.0 == noc1(z) match {
      case true => 0.0d
      case _ => totalSize1 / noc1(z)
    }

  }

  /**
   * Treats the array as weights over slice indices. For [0,2,2], the sum is 4, sampleMean =
   * (0+2+4)/4 = 1.5 and sampleSd = sqrt((0.25·2+0.25·2)/4) = 0.5. arr must be non-empty, since max
   * throws on empty.
   */
  private def getStat(arr: Array[Double]): Stat = {
    val maximum = arr.max
    val minimum = arr.min
    val arrSum = arr.sum
    val average = arrSum / arr.size

    // Constant or all-zero arrays have no usable weighting, so the mean falls back to the midpoint
    // size/2 with Sd 0.
    if (maximum == minimum) {
      return Stat(maximum, average, arr.size / 2.0, 0.0d)
    }

    if (arrSum == 0) {
      return Stat(maximum, average, arr.size / 2.0, 0.0d)
    }

    val sampleMean = {
      var idxXval = 0.0d
      arr.zipWithIndex foreach {
        case (v, i) => idxXval += i * v
      }

      idxXval / arrSum
    }

    val sampleSd = {
      var sumUp = 0.0d
      arr.zipWithIndex foreach {
        case (v, i) => sumUp += math.pow((i - sampleMean), 2) * v
      }

      math.sqrt(sumUp / arrSum)
    }

    Stat(maximum, average, sampleMean, sampleSd)
  }

  /**
   * Each call refills the per-slice arrays before summarizing.
   */
  def calc = {

    // Calculate features of each slice
    0 until numZ foreach calcFeatureSourcesOfSlice

    // Calculate features between slices
    Sgf(
      // Number of components
      getStat(noc0), getStat(noc1),

      // Weighted average of object's irregularity
      getStat(wIrgl0), getStat(wIrgl1),

      // Displacement and Inertia
      getStat(disp0), getStat(disp1),
      getStat(inrt0), getStat(inrt1),

      // Total size ratio (size total/mask area)
      getStat(tArea0), getStat(tArea1),

      // Component size average
      getStat(cArea0), getStat(cArea1)
    )
  }

}
