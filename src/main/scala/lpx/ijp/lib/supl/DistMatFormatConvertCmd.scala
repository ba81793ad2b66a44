/*
 * Reads a distance matrix from srcFile in srcType format and writes it to dstFile in dstType
 * format.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util

object DistMatFormatConvertCmd extends Util.AppBase {
  private val IO = DistMatInputOutputUtil
  def main(args: Array[String]) {
    if (args.length != 4) {
      usage("<srcFile> <srcType:%s> <dstFile> <dstType:%s>".format(IO.names, IO.names))
    }
    IO.name2outputFunc(args(3))(args(2), IO.name2inputFunc(args(1))(args(0)))
  }
}
