/*
 * Pairs an image with its center-line points and samples square pixel patches, read row by row,
 * along that line.
 */
package lpx.ijp.plg.root_cell_size.elong_dyn_prog

import scala.collection.mutable.ArrayBuffer
import ij.process.ImageProcessor
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg

private class IpAndCenterLine(
    val ip: ImageProcessor,
    centerLine: Array[(Int, Int)]) {

  def getFeatureVectors(sqSize: Int): Array[FeatureVector] = {

    val (numX, numY) = UtilImg dim ip

    Util accArr { acc: ArrayBuffer[FeatureVector] =>
      for ((xc, yc) <- centerLine) {

        // With sqSize 5 and xc 10 the square covers x 8..12. A square not fully inside the image
        // is skipped, including one that touches the right or bottom edge. Output indices can
        // therefore differ from center-line indices.
        val x0 = xc - sqSize / 2
        val y0 = yc - sqSize / 2
        val x1 = x0 + sqSize
        val y1 = y0 + sqSize

        if (x0 >= 0 && y0 >= 0 && x1 < numX && y1 < numY) {
          val values =
            for (y <- y0 until y1; x <- x0 until x1)
              yield ip getf (x, y)

          acc += FeatureVector(values.toArray, xc, yc)
        }
      }
    }
  }
}
