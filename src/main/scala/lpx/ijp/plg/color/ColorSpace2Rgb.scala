/*
 * Rebuilds images from a stack of channel planes: the subclass sets the plane count nDim and conv,
 * which merges one group of planes into a single slice.
 */
package lpx.ijp.plg.color

import scala.collection.JavaConversions._

import ij._
import ij.process._

import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib.Explicits._
import lpx.ijp.lib._

abstract class ColorSpace2Rgb extends ProcStk {

  def nDim: Int
  def conv(ipSrcArr: Array[ImageProcessor]): ImageProcessor

  final def procStk(istSrc: ImageStack) = {
    val ipsSrc = ist2ips(istSrc)
    require(ipsSrc.size % nDim == 0, "stack size mismatch")
    val iter = ipsSrc.size / nDim
    genIst{ acc =>
      for (i <- 0 until iter) {
        // Slices are stored channel by channel, so with nDim 3 and 6 slices (iter 2) output slice
        // 1 is built from input slices 1, 3 and 5.
        val ipDst = conv((0 until nDim).map{ j => ipsSrc(j*iter + i) }.toArray)
        acc += ((ipDst, i.toString))
      }
    }
  }

}
