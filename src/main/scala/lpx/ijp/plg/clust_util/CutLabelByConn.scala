/*
 * Splits each slice into connected regions of equal pixel value and numbers them 1, 2, ... by a
 * stack-based flood fill, with subclasses deciding which neighbors get pushed. The numbered slice
 * then goes through EnumInt's procSli.
 */
package lpx.ijp.plg.clust_util

import scala.collection.mutable.ArrayStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{
  ProcConv,
  UtilImg, ImgF
}

/** 
 *  Cutting non-connecting arrears with same label into different labels.
 * */
trait CutLabelByConn extends ProcConv {
  protected def stackNeighbors(
    stack: ArrayStack[(Int, Int)], cx: Int, cy: Int): Unit

  def procSli(ip: ImageProcessor) = ei.procSli(ImgF.mkRet(ip){ ipDst =>
    var dstInt = 1
    val(numX, numY) = UtilImg.dim(ip)
    for (sy <- 0 until numY; sx <- 0 until numX) {
      val v = ip.getf(sx, sy)
      if (ipDst.getf(sx, sy) == 0) {
	val stack = new ArrayStack[(Int, Int)]
	stack += Tuple2(sx, sy)
	while (! stack.isEmpty) {
	  val (cx, cy) = stack.pop
	  // Neighbors are pushed without checks, so points that are out of range, of a different value
	  // or already numbered are dropped here.
	  if (cx >= 0 && cx < numX &&
	      cy >= 0 && cy < numY &&
	      ip.getf(cx, cy) == v &&
	      ipDst.getf(cx, cy) == 0) {
	    ipDst.setf(cx, cy, dstInt)
	    stackNeighbors(stack, cx, cy)
	  }
	}
	dstInt += 1
      }
    }
  })
  private val ei = new lpx.ijp.plg.enum_int.EnumInt(false)
}
