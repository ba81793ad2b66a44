/*
 * Expands each input slice into a stack through procSliToStk and joins the stacks along z with
 * StkJoin; a lone slice runs as a one-slice stack.
 */
package lpx.ijp.lib

import UtilImg._

import ij.ImageStack
import ij.process.ImageProcessor

import lpx.ijp.plg.stk_join.StkJoin

/**
1枚画像からスタック画像を生成する。
3次元フーリエ変換のような，枚数が変わり Z 情報も変わるような処理を考える場合に用いる。
 */
trait ProcSliToStk extends ProcBase {
  def procSliToStk(ip: ImageProcessor): ImageStack

  def procStk(ist: ImageStack) = 
    StkJoin.procStks(mapIst(ist, procSliToStk), 'z)
  def procSli(ip: ImageProcessor) = procSliUsingProcStk(ip)
}
