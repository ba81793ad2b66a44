/*
 * Splits each slice of a stack into a negative-part slice and a positive-part slice, gathers them
 * into two new stacks that carry the source slice titles, and shows both. proc runs procStkTo
 * first, then hands its pair of stacks to postProc for display.
 */
package lpx.ijp.plg.filter_pt

import scala.collection.mutable.ArrayBuffer

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcBase
import lpx.ijp.lib.ProcNotShow
import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcTitler
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util

object SplitNegPos extends ProcTitler with ProcBase with ProcNotShow {
  import UtilImg._
  import Util._
  
  override def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn) {
  	postProc(procStkTo(ist), imp, lpl)
  }
  
  def procStkTo(ist: ImageStack): (ImageStack, ImageStack) = {
  	val (w, h, ssz) = dim(ist)
    val numXy = w * h
    
  	val (neg, pos) = accArr { (neg: ArrayBuffer[ImageProcessor], pos: ArrayBuffer[ImageProcessor]) =>
  	  ist2ips(ist) foreach {ip =>
        val ipNeg = ImgF.mk(ip)
        val ipPos = ImgF.mk(ip)
        
        (0 until numXy) foreach {iPxl => 
          val v = ip.getf(iPxl)
          // Zero is not below 0, so a 0 pixel is written to pos.
          if (v < 0f) {
          	ipNeg.setf(iPxl, -v)
          } else {
          	ipPos.setf(iPxl, v) 
          }
        }
        
        neg += ipNeg
        pos += ipPos
  	  }
  	}
  	
  	val titles = ist2titles(ist)
    
  	(ips2ist(neg, titles), ips2ist(pos, titles))
  }
  
  private def postProc(
  	  istPair: (ImageStack, ImageStack), 
  	  imp: ImagePlus,
  	  _lpl: LpxPlugIn) {
  	val (istNeg, istPos) = istPair
  	
  	show(istNeg, imp, _lpl, "neg")
  	show(istPos, imp, _lpl, "pos")
  }
}
