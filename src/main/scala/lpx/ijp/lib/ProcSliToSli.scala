/*
 * procSliToSli does the work; procStk accepts only a one-slice stack, failing otherwise with
 * IllegalArgumentException, and wraps the result as a stack.
 */
package lpx.ijp.lib

import UtilImg._

import ij.ImageStack
import ij.process.ImageProcessor

/**
 1枚の画像から1枚の画像を生成する処理に用いる。
 スタックは1枚からなるものだけを受け付ける。
 */
trait ProcSliToSli extends ProcBase {
  def procSliToSli(ip: ImageProcessor): ImageProcessor

  def procStk(ist: ImageStack) = {
    require(ist.getSize == 1, "supported 2D image only")
    ip2ist(procSliToSli(ist.getProcessor(1)))
  }
  def procSli(ip: ImageProcessor) = procSliToSli(ip)
  override def apply(ip: ImageProcessor) = procSliToSli(ip)
}
