/*
 * Generates a stack from nothing: procStk discards its input and returns proc().
 */
package lpx.ijp.lib

import ij.ImageStack
import ij.process.ImageProcessor

trait ProcGenStk extends ProcBase {
  def proc(): ImageStack
  def procStk(ist: ImageStack) = proc()
  def procSli(ip: ImageProcessor) = procSliUsingProcStk(ip)
}
