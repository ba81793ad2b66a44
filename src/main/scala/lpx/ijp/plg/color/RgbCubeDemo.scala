/*
 * Builds a 256-slice RGB stack that sweeps all 24-bit colors, ignoring the input stack, and labels
 * each slice with its z value.
 */
package lpx.ijp.plg.color

import ij.ImageStack
import lpx.ijp.lib._
import lpx.ijp.lib.UtilColorSpace.RgbObj
import lpx.ijp.lib.UtilImg.setSliceLabels

/** Shows RGB cube */
object RgbCubeDemo extends ProcStk {

  override def titlePostfix: String = mkTitle("rgbCubeDemo")

  override def procStk(ist: ImageStack): ImageStack = apply

  private def apply: ImageStack =
    ImgC.mkFilledIstRet(256, 256, 256)({ ist: ImageStack =>
      setSliceLabels(ist, (0 until 256).map { b => "B=%s".format(b) }.toArray)
      UtilImg.iterIstZ(ist) { (ip, z) =>
        for {y <- 0 until 256; x <- 0 until 256} {
          // Column x, row y and slice index z become the three components packed into each pixel
          // by bytes2int.
          ip.set(x, y, RgbObj.bytes2int(x, y, z))
        }
      }
    })
}
