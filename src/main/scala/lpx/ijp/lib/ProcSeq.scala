/*
 * Chains getProcs left to right on a stack and joins their title suffixes with "_"; an empty array
 * returns the input stack unchanged.
 */
package lpx.ijp.lib

import ij.ImageStack
import ij.process.ImageProcessor

trait ProcSeq extends ProcBase {
  def getProcs: Array[ProcBase]

  final def titlePostfix: String = getProcs.map(_.titlePostfix).mkString("_")

  final def procStk(ist: ImageStack) =
    getProcs.foldLeft(ist){case (istTmp, p) => p(istTmp)}
  final def procSli(ip: ImageProcessor) = procSliUsingProcStk(ip)
}
