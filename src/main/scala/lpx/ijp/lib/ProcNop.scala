/*
 * Returns a duplicate of each slice, using the title suffix nop.
 */
package lpx.ijp.lib

import ij.process.ImageProcessor

/**
入力の複製を返すだけの、何もしない処理。
 */
object ProcNop extends ProcConv {
  def titlePostfix: String = "nop"
  def procSli(ip: ImageProcessor): ImageProcessor = ip.duplicate
}
