/*
 * procSli routes the in-place operation through ImgA.dupRet, and procStk maps procSli over the
 * slices; procStkInSitu applies the operation to each slice of the given stack.
 */
package lpx.ijp.lib

import UtilImg._

import ij.ImageStack
import ij.process.ImageProcessor

trait ProcInSitu extends ProcBase {
  def procSliInSitu(ip: ImageProcessor): Unit
  
  def procStk(ist: ImageStack) = ist2ist(ist, procSli _)
  def procSli(ip: ImageProcessor) = ImgA.dupRet(ip, false, procSliInSitu _)
  
  def procStkInSitu(ist: ImageStack): Unit = iterIst(ist, procSliInSitu _)
}
