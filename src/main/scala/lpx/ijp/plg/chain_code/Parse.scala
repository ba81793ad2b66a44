package lpx.ijp.plg.chain_code

import ij.process.ImageProcessor
import lpx.ijp.lib._
import ChainCodeCommon._

private object Parse {
  // pixel 0 and 1 hold numX and numY; each chain code starts with a start marker
  // followed by z, x0, y0 and its direction codes, and ends with a stop marker
  def apply(ip: ImageProcessor) = {
    val n = ip.getPixelCount
    // The two size values must be present even when there are no chain codes.
    require(n >= 2, "ip too short")
    val numX = ip.get(0)
    val numY = ip.get(1)
    val cczs = Util.accArr[ChainCodeWithZ]{ acc =>
      var z, x0, y0 = 0
      val cc = new collection.mutable.ArrayBuffer[Byte]
      var i = 2; while (i < n) {
        ip.get(i) match {
          case `startCcz` =>
            z = ip.get(i + 1); x0 = ip.get(i + 2); y0 = ip.get(i + 3)
            // Together with the increment below, this skips the start marker and its three header
            // values.
            i += 3
          case `stopCcz` =>
            // toArray copies the buffer, so clearing cc afterwards is needed to start the next
            // code empty.
            acc += new ChainCodeWithZ(new ChainCode(x0, y0, cc.toArray), z)
            cc.clear()
          case c =>
            // Direction codes after the last stop marker are never added.
            require(c >= N && c <= NW, "invalid format")
            cc += c.toByte
        }
        i += 1
      }
    }

    new ChainCodesInStk(numX, numY, cczs)
  }
}
