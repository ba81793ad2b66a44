/*
 * Generates one image from nothing: procStk ignores its input and wraps the slice from proc() as a
 * stack.
 */
package lpx.ijp.lib

import UtilImg._

import ij.ImageStack
import ij.process.ImageProcessor

trait ProcGenSli extends ProcBase {
  type RetProc = ImageProcessor
  def proc(): RetProc
  def procStk(ist: ImageStack) = ip2ist(proc())
  def procSli(ip: ImageProcessor) = procSliUsingProcStk(ip)
}
