/*
 * Base for processors that hand their results to a LpxPlugIn instead of returning them. Subclasses
 * implement proc(ist, imp, lpl) and call show, which forwards to createOrOverwrite, either without
 * a key/object pair or with one wrapped in Some. titlePostfix and procStk throw
 * UnsupportedOperationException.
 */
package lpx.ijp.lib

import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor

/**
`lpx.ijp.lib.LpxPlugIn` のように結果を show するけど，
それをこのクラス使っている人にやってもらうようなクラス。
 */
trait ProcNotShow extends ProcBase {
  def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit

  final def titlePostfix: String =
    throw new UnsupportedOperationException("ProcNotShow#titlePostfix is disabled.")
  final def procStk(ist: ImageStack): ImageStack =
    throw new UnsupportedOperationException("ProcNotShow#procStk is disaled.")
  /**
   * Delegates to procStk, so this throws UnsupportedOperationException as well.
   */
  final def procSli(ip : ImageProcessor): ImageProcessor = procSliUsingProcStk(ip)

  final def show
  (ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn, postfix: String): ImagePlus =
    lpl.createOrOverwrite(imp, ist, postfix, None, None)
  final def show
  (ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn, postfix: String,
   key: String, obj: AnyRef): ImagePlus =
    lpl.createOrOverwrite(imp, ist, postfix, Some(key), Some(obj))

  final def apply(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit = proc(ist, imp, lpl)
}
