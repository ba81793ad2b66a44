/*
 * Turns each slice and its z index into a stack through procSliToStk, then joins all those stacks
 * along z with StkJoin; a lone slice goes through procStk.
 */
package lpx.ijp.lib

import UtilImg._

import ij.ImageStack
import ij.process.ImageProcessor

import lpx.ijp.plg.stk_join.StkJoin

/**
1 -> n 枚画像生成。
3次元フーリエ変換のような，枚数が変わり Z 情報も変わるような処理を考える場合に用いる。
 */
trait ProcAllSliToStk extends ProcBase {
  def procSliToStk(ip: ImageProcessor, z: Int): ImageStack

  def procStk(ist: ImageStack) = 
    StkJoin.procStks(mapIstZ(ist, procSliToStk), 'z)
  def procSli(ip: ImageProcessor) = procSliUsingProcStk(ip)
}
