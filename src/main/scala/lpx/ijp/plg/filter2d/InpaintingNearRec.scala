/*
 * Fills NaN pixels of a slice copy by growing inward from valid pixels, one ring per pass, each
 * pixel taking its first non-NaN 4-neighbour checked above, left, right, then below; pixels
 * outside the mask then get their original value back.
 */
package lpx.ijp.plg.filter2d

import ij._
import ij.process._
import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib.ImgF

final class InpaintingNearRec(istMaskOpt:Option[ImageStack]) extends InpaintingBase(istMaskOpt){
  override def titlePostfix = mkTitle("inpnr")
  def procSliWithMask(ipTgt:ImageProcessor, ipMask:ImageProcessor) = {
    ImgF.dupRet(ipTgt, false){ipDst =>
      val (numX, numY) = dim(ipDst)
      var nans = for (y<-0 until numY; x<-0 until numX; if ipDst.getf(x,y).isNaN()) yield (x,y)
      val fillBuf = scala.collection.mutable.ArrayBuffer[(Int,Int,Float)]()
      while(nans.nonEmpty){
        // Filter fixable pixels
        nans = nans filter {case (x, y) =>
          def getNearNonNaN:Option[Float] =
            if (y-1 >= 0 && !ipDst.getf(x, y-1).isNaN()) Some(ipDst.getf(x, y-1))
            else if(x-1 >= 0 && !ipDst.getf(x-1, y).isNaN()) Some(ipDst.getf(x-1, y))
            else if(x+1 < numX && !ipDst.getf(x+1, y).isNaN()) Some(ipDst.getf(x+1, y))
            else if(y+1 < numY && !ipDst.getf(x, y+1).isNaN()) Some(ipDst.getf(x, y+1))
            else None
          getNearNonNaN match {
            case None => true
            case Some(value) => fillBuf += ((x,y,value)); false
          }
        }
        // Do fix.
        if (fillBuf.isEmpty) nans = nans.take(0)
        // Writes wait until the filter pass has finished, so a pixel filled now cannot seed a
        // neighbour in the same pass: in a row 1, NaN, NaN, the middle pixel gets 1 first and the
        // last pixel gets it one pass later.
        for {(x,y,value) <- fillBuf} ipDst.setf(x,y,value)
        fillBuf.clear
      }
      // Adapt mask
      for (i <- 0 until numX*numY) if (ipMask.get(i) == 0) ipDst.setf(i, ipTgt.getf(i))
    }
  }
}
