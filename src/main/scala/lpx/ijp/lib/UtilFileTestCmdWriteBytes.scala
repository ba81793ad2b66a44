/*
 * Writes bytes 1, 2, 3, 4 to OUT-1234, and 0x1234 as the little-endian pair 0x34, 0x12 to a second
 * file.
 */
package lpx.ijp.lib

object UtilFileTestCmdWriteBytes extends Util.AppBase {
  import lpx.ijp.lib.UtilFile._

  override 
  def main(args: Array[String]) = {
    Name("OUT-1234").writeBytes(Array(1, 2, 3, 4))

    val s = 0x1234.toShort
    val (lo, hi) = short2bytes(s)
    Name("OUT-short-little-endian").writeBytes(Array(lo, hi))
  }
}
