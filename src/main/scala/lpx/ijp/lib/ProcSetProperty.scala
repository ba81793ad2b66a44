/*
 * Postprocess step that sets one image property and is skipped when the key is null.
 */
package lpx.ijp.lib

import ij.ImagePlus

trait ProcSetProperty extends ProcPostprocess {
  def getPropKey: String
  def getPropValue: String

  def postprocess(imp: ImagePlus) {
    Option(getPropKey).foreach(imp.setProperty(_, getPropValue))
  }
}
