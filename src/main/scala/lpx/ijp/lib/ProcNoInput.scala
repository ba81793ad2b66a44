/*
 * For processors that take no image: procStk and procSli always throw IllegalArgumentException, so
 * callers must use a subclass's own entry point.
 */
package lpx.ijp.lib

import ij.ImageStack
import ij.process.ImageProcessor

trait ProcNoInput extends ProcBase {
  final def procStk(ist: ImageStack): ImageStack =
    throw new IllegalArgumentException("ProcNoInput#procStk must be used.")
  final def procSli(ip : ImageProcessor): ImageProcessor =
    throw new IllegalArgumentException("ProcNoInput#procSli must be used.")
}
