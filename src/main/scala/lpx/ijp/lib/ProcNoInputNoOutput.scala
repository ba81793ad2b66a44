/*
 * A no-input processor whose title suffix also throws IllegalArgumentException when requested.
 */
package lpx.ijp.lib

object ProcNoInputNoOutput extends ProcNoInput {
  def titlePostfix: String =
    throw new IllegalArgumentException("ProcNoInputNoOutput#titlePostfix must be used.")
}
