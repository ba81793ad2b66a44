package lpx.ijp.lib

import ij.process.ImageProcessor

/**
通常は procStk は複数の procSli によって実装される。
しかし procSli は複数スレッドで Z を分割して並列に呼ばれるため、
z方向依存の処理を実装するのが難しい場合がある。

本traitでは procSli を procStk を用いて実装する。 procSli が procStk
を呼ぶため、 procSli を呼び出すようなループは procStk に限るようにする必要がある。
 */
trait ProcStk extends ProcBase {
  /**
   * Only the first slice of procStk's result is returned for ip.
   */
  def procSli(ip: ImageProcessor): ImageProcessor = procSliUsingProcStk(ip)
}
