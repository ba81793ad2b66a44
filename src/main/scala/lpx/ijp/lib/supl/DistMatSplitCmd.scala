/*
 * Splits a distance matrix into numDst smaller ones. RngBase.splitN divides the indices
 * 0..numDim-1 into groups, and the rows and columns of each group become a matrix written to
 * dstFileBase-NNN.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util
import lpx.ijp.lib.rng.RngBase

object DistMatSplitCmd extends Util.AppBase {

  private val IO = DistMatInputOutputUtil

  def main(args: Array[String]) {
    if (args.length != 5) {
      usage("<srcFile> <srcType:%s> <dstFileBase> <dstType:%s> <numDst>".format(IO.names, IO.names))
    }
    val numDst = args(4).toInt
    assert(numDst >= 2, "numDst must be >= 2")
    process(IO.name2inputFunc(args(1))(args(0)), args(2), IO.name2outputFunc(args(3)), numDst)
  }

  private def process(dm: DistMat, dstFileBase: String, outputFunc: (String, DistMat) => Unit, numDst: Int) {
    val idxss = RngBase().splitN(Array.range(0, dm.numDim), numDst)
    for ((idxs, i) <- idxss.zipWithIndex) {
      // Indices are sorted so each sub-matrix keeps the source order. Files are numbered from 000,
      // for example "out-002".
      outputFunc.apply("%s-%03d".format(dstFileBase, i), getPartialDm(idxs.sorted, dm))
    }
  }

  /**
   * Result entry (a,b) is dm(idxs(a), idxs(b)), so idxs [2,5] gives [[m22,m25],[m52,m55]]. DistMat
   * requires at least two indices.
   */
  private def getPartialDm(idxs: Array[Int], dm: DistMat) = {
    val dstMatrix = Array.ofDim[Float](idxs.size, idxs.size)
    for ((srcI, dstI) <- idxs.zipWithIndex) {
      val srcMatrixI = dm.matrix(srcI)
      val dstMatrixI = dstMatrix(dstI)
      for ((srcJ, dstJ) <- idxs.zipWithIndex) {
        dstMatrixI(dstJ) = srcMatrixI(srcJ)
      }
    }
    new DistMat(dstMatrix)
  }
}
