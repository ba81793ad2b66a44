/*
 * Wraps a matrix image laid out as numY by numY values, followed by two columns holding each row's
 * dot x and y. Callers read it as a Colt matrix or as a weighted link list. It can also rebuild a
 * matrix image from a link list by mapping link ends back to row indices through the dot
 * coordinates.
 */
package lpx.ijp.plg.spectral

import cern.colt.matrix.DoubleFactory2D
import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgF, Util, UtilImg}

class MatrixByIp(val ip: ImageProcessor) {
  private[this] val (numX, numY) = UtilImg.dim(ip)
  require(numX == numY + 2, "invalid size")
  val matrixDim = numY

  /**
   * Coordinates are rounded to ints, and pts(i) is the dot for row i.
   */
  lazy val pts = for (y <- 0 until numY)
  yield (math.round(ip.getf(numY, y)), math.round(ip.getf(numY + 1, y)))

  private def getIdxFromXy(x: Int, y: Int): Option[Int] = {
    // Linear scan: with duplicate coordinates the first row wins.
    for (((px, py), i) <- pts.zipWithIndex) {
      if ((px, py) ==(x, y)) {
        return Some(i)
      }
    }
    None
  }

  // graph representations
  // xyxyw = x0, y0, x1, y1, weight
  def xyxyw(): Array[(Int, Int, Int, Int, Float)] = {
    Util.accArr[(Int, Int, Int, Int, Float)](acc => {
      // x starts at y, so only the upper triangle with its diagonal is read and each undirected
      // link appears once. Zero and negative weights are skipped.
      for (y <- 0 until numY) {
        val (startX, startY) = pts(y)
        for (x <- y until numY) {
          val w = ip.getf(x, y)
          if (w > 0) {
            val (stopX, stopY) = pts(x)
            acc += ((startX, startY, stopX, stopY, w))
          }
        }
      }
    })
  }

  def ascendingSortedXyxyw() = xyxyw.sortBy(t => t._5)

  def descendingSortedXyxyw() = xyxyw.sortBy(t => -t._5)

  private def withIp(proc: ImageProcessor => Unit) = {
    // Every matrix cell starts at -1 and the coordinate columns are copied, so any cell no link
    // sets ends up -1.
    ImgF.mkRet(ip)(ipDst => {
      for (y <- 0 until numY) {
        for (x <- 0 until numX) {
          ipDst.setf(x, y, -1)
        }
        ipDst.set(numY, y, ip.get(numY, y))
        ipDst.set(numY + 1, y, ip.get(numY + 1, y))
      }
      proc(ipDst)
    })
  }

  def setXyxyw(links: Array[(Int, Int, Int, Int, Float)]) = {
    withIp(ipDst => {
      for ((x0, y0, x1, y1, w) <- links) {
        // get throws when a link end matches no dot.
        val i0 = getIdxFromXy(x0, y0).get
        val i1 = getIdxFromXy(x1, y1).get
        ipDst.setf(i0, i1, w)
        ipDst.setf(i1, i0, w)
      }
    })
  }

  def getDstXy(givenX: Int, givenY: Int) = {
    // A non-positive size means the largest coordinate plus one, e.g. max x 199 gives width 200.
    val dstX = if (givenX <= 0) pts.map(t => t._1).max + 1 else givenX
    val dstY = if (givenY <= 0) pts.map(t => t._2).max + 1 else givenY
    (dstX, dstY)
  }

  def toMatrix(diagonalIsZero: Boolean) = {
    val mat = DoubleFactory2D.dense.make(matrixDim, matrixDim)
    for (y <- 0 until matrixDim) {
      for (x <- 0 until matrixDim) {
        mat.set(y, x, ip.getf(x, y))
      }
      if (diagonalIsZero) {
        mat.set(y, y, 0)
      }
    }
    mat
  }
}
