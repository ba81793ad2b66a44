package lpx.ijp.lib

import lpx.ijp.plg.spectral.MatrixByIp

/** CLI tool printing eigen values and eigen vectors of a matrix read from a tiff file.
  */
object EigenFromTiffCmd extends Util.AppBase {

  def main(args: Array[String]) {

    if (args.size != 3)
      usage("<k> <%s> <tiff file>".format(Eigen.strSolvers))

    val k = args(0).toInt
    val solver = Eigen.str2solver(args(1))
    val ip = UtilImg.openAsIpOrRaise(args(2))
    val mat = new MatrixByIp(ip).toMatrix(true)

    val (eVals, eVcts,kUsed) = solver.solve(mat, k)

    for (i <- 0 until kUsed) {
      print("%s  ".format(eVals.get(i)))
      for (j <- 0 until eVcts.rows) {
        // Scales each eigenvector so its first component is 1. A zero first component gives
        // Infinity or NaN.
        print("%s ".format(eVcts.get(j, i) / eVcts.get(0, i)))
      }
      println
    }
  }
}
