/*
 * Smooths each slice iter times on a one-pixel mirror-padded copy, each pass replacing a pixel by
 * a 3x3 mean weighted against difference from the centre.
 */
package lpx.ijp.plg.filter2d

import ij.process._
import lpx.ijp.lib.{ImgF, ImgPad, ProcConv, UtilImg}

class GradInvWeightedOp(iter:Int, useCenter:Boolean=true) extends ProcConv {
 import UtilImg._
 override def titlePostfix = mkTitle("giw", iter, useCenter)
 override def procSli(ip:ImageProcessor) = 
  ImgPad.Mirror.withPad(ip,1)(ipOrg => {
   var ipSrc = ipOrg
   for(_ <- 0 until iter) ipSrc = procSliPadStep(ipSrc) 
   ipSrc
  })
  
 // one pass of gradient-inverse weighted smoothing over the 3x3 neighbourhood
 @inline private def procSliPadStep(ip:ImageProcessor) =
  ImgF.mkRet(ip)(ipDst => {
   val (w,h) = dim(ip)
   for(cy <- 1 until h-1;cx <- 1 until w-1) {
    var accNom = 0.0 ; var accDenom = 0.0 ; val c = ip.getf(cx,cy)
    for(y <- cy-1 to cy+1;x <- cx-1 to cx+1) if(useCenter || x != cx || y != cy){
     val d = ip.getf(x,y)
     // The 0.5 floor avoids division by zero: with centre 10, an equal neighbour weighs 2 and one
     // at 14 weighs 0.25.
     val denom = math.max(0.5, math.abs(d - c))
     accNom += d / denom
     accDenom += 1.0 / denom
    }
    ipDst.setf(cx,cy,(accNom/accDenom).toFloat)
   }
  }) 
}
