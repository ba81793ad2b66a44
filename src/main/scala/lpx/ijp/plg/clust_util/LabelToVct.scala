/*
 * Maps each label in a slice to one vector, combined from the per-pixel vectors of a second stack
 * by a mixed-in Vct* trait. The output is either a stack with one slice per component, where each
 * pixel holds its label's vector, or one slice with a row per label in ascending order and a
 * column per component.
 */
package lpx.ijp.plg.clust_util

import scala.collection.mutable.{
  HashMap, ArrayBuffer
}
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{
  ProcSliToStk,
  Util, UtilImg,
  ImgF
}

abstract class LabelToVct(
  vctIst: ImageStack, mkHorizSli: Boolean
) extends ProcSliToStk {
  import Common._
  import UtilImg.{ ist2ips, ip2ist }

  /**
   * This array is built once per instance and indexed [y][x], so vctIst must share the slice's x-y
   * size.
   */
  private val arrV = ist2yxzArr(vctIst)
  private val nDim = vctIst.getSize

  /** Combining vectors with the same label into one vector. */
  def combine(vs: Array[Array[Float]]): Array[Float]

  final
  def procSliToStk(ip: ImageProcessor): ImageStack = {
    val(numX, numY) = UtilImg.dim(ip)
    val l2v = Util.accMap{ l2vAcc: HashMap[Float, Array[Float]] =>
      val l2vs = Util.accMap{ l2vs: HashMap[Float, ArrayBuffer[Array[Float]]] =>
	for (y <- 0 until numY; x <- 0 until numX) {
	  l2vs.getOrElseUpdate(ip.getf(x, y), {
	    new ArrayBuffer[Array[Float]]()
	  }) += arrV(y)(x)
	}
      }
      l2vs.map{ case(label, vs) => (label, vs.toArray) }.toMap.foreach{
	case(label, vs) => l2vAcc += label -> combine(vs)
      }
    }.toMap
    if (! mkHorizSli) {
      ImgF.mkFilledIstRet(numX, numY, nDim){ istDst =>
	val ipsDst = ist2ips(istDst)
	for (p <- 0 until ip.getPixelCount) {
	  val v = l2v(ip.getf(p))
	  for (z <- 0 until nDim) ipsDst(z).setf(p, v(z))
	}
      }
    } else {
      val keys = l2v.keys.toArray.sortWith(_ < _)
      ip2ist(ImgF.mkRet(nDim, keys.length){ ipDst =>
	for(ik <- 0 until keys.length) {
	  val v = l2v(keys(ik))
	  for (id <- 0 until nDim) ipDst.setf(id, ik, v(id))
	}
      })
    }
  }
}
