/*
 * A no-input processor whose stack comes from proc(), which apply() also calls.
 */
package lpx.ijp.lib

import ij.ImageStack

trait ProcNoInputStkOutput extends ProcNoInput {
  def proc(): ImageStack
  def apply() = proc()
}
