package lpx.ijp.lib

import UtilImg._

import ij.ImageStack
import ij.process.ImageProcessor

/**
 スタックを入力に Z 射影のような処理をする場合に用いる。
 procStk が procSli を使って実装できないため， procSli を procStk を使って実装する。
 */
trait ProcStkToSli extends ProcBase {
  def procStkToSli(ist: ImageStack): ImageProcessor

  /**
   * The result is always a one-slice stack, and procSli treats ip as a one-slice input.
   */
  override def procStk(ist: ImageStack) = ip2ist(procStkToSli(ist))
  override def procSli(ip: ImageProcessor) = procSliUsingProcStk(ip)
}
