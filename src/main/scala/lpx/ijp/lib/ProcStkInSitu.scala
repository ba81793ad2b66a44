/*
 * procStk hands the stack and procStkInSitu to ImgA.dupIstRet; a lone slice goes the same way as a
 * one-slice stack.
 */
package lpx.ijp.lib

import ij.ImageStack
import ij.process.ImageProcessor

trait ProcStkInSitu extends ProcBase {
  def procStkInSitu(ist: ImageStack): Unit
  
  def procStk(ist: ImageStack) = ImgA.dupIstRet(ist, false, procStkInSitu _)
  def procSli(ip: ImageProcessor) = procSliUsingProcStk(ip)
}
