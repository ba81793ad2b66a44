/*
 * Maps a solver name, string or symbol, to an eigen solver; only colt matches.
 */
package lpx.ijp.lib

object Eigen {
  def str2solver(s: String): EigenSym = s match {
    case "colt" => EigenSymColt
  }

  def sym2solver(sym: Symbol): EigenSym = sym match {
    case Symbol("colt") => EigenSymColt
  }

  def strSolvers: String = "colt"
}
