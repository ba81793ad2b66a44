/*
 * Replaces each interior pixel that is at or beyond the extremes of its eight neighbours with a
 * value built from opposite neighbour pairs.
 */
package lpx.ijp.plg.filter2d

import scala.math._

import ij.process._
import lpx.ijp.lib.{ProcConv, ImgF, UtilImg}

object ImpulseNoiseReduction extends ProcConv {
 import UtilImg._
 override def titlePostfix = mkTitle("inr")
 override def procSli(ip:ImageProcessor) = 
  ImgF.dupRet(ip,false)(ipDst => {
   val w = Array.ofDim[Float](8)
   val (width,height) = dim(ip)
   for(y <- 1 until height-1;x <- 1 until width-1){
    // Neighbours are read from ipDst, so pixels already corrected above and to the left feed later
    // tests.
    w(0) = ipDst.getf(x-1,y-1) ; w(1) = ipDst.getf(x  ,y-1) ; w(2) = ipDst.getf(x+1,y-1) 
    w(3) = ipDst.getf(x-1,y)                                 ; w(4) = ipDst.getf(x+1,y)
    w(5) = ipDst.getf(x-1,y+1) ; w(6) = ipDst.getf(x  ,y+1) ; w(7) = ipDst.getf(x+1,y+1) 
    if(isNoise(ipDst.getf(x,y),w)) ipDst.setf(x,y,getCenter(w))
   }
  })
 
 /**
  * Ties count as noise, so a flat region is rewritten with its own value.
  */
 @inline final private def isNoise(v:Float, w:Array[Float]) = (v >= w.max || v <= w.min)
 // midpoint between the min of opposite-pair maxima and the max of opposite-pair minima
 @inline final private def getCenter(w:Array[Float]):Float = {
  val s = Array(max(w(0),w(7)),max(w(1),w(6)),max(w(2),w(5)),max(w(3),w(4))).min
  val t = Array(min(w(0),w(7)),min(w(1),w(6)),min(w(2),w(5)),min(w(3),w(4))).max
  (s + t) / 2.0f
 }
}
