/*
 * Renders peak lists back onto images, one output slice per input slice. Each genIst* method maps
 * a stack through UtilImg.ist2istZ and passes the slice index z, so its genIp* partner can take
 * that slice's peaks from the per-slice array. Peaks are marked as drawn numbers, as 255 pixels,
 * as the peak's own value or as the source pixel value.
 */
package lpx.ijp.plg.peak
import lpx.ijp.lib.ImgA
import lpx.ijp.lib.Img8
import lpx.ijp.lib.Geom
import lpx.ijp.lib.UtilImg

import ij.ImageStack
import ij.process.ImageProcessor

/**
 * Draw on ImageProcessor according to given peaks
 */
object Draw {
  def genIstNumber(peaks: Array[Array[Geom.Point2d]], istTmpl: ImageStack, thruStk: Boolean) = {
    UtilImg.ist2istZ(istTmpl, (ip, z) => genIpNumber(peaks, z, ip, thruStk))
  }
  
  def genIpNumber(peaksStk: Array[Array[Geom.Point2d]], z: Int, ipTmpl: ImageProcessor, thruStk: Boolean) = {
    Img8.mkRet(ipTmpl)(ipDst => {
      ipDst setValue 255d
      // With thruStk, numbering continues across the stack: if slices 0 and 1 hold 3 and 2 peaks,
      // slice 2 starts at 6; otherwise each slice starts at 1.
      var num = 1 + (if (thruStk) {
        (peaksStk.view(0, z) foldLeft 0) { case (acc, peaks) => acc + peaks.size }
      }	
      else 0)
      
      for (p <- peaksStk(z)) {
        ipDst drawString (num.toString, p x, p y)
        num += 1
      }
    })
  }
  
  def genIstInt255(peaks: Array[Array[Geom.Point2d]], istTmpl: ImageStack) = {
    UtilImg.ist2istZ(istTmpl, (ip, z) => genIpInt255(peaks(z), ip))
  }
  
  def genIpInt255(peaks: Array[Geom.Point2d], ipTmpl: ImageProcessor) = {
    Img8.mkRet(ipTmpl)(ipDst => {
      for (p <- peaks) {
        ipDst.set(p x, p y, 255)
      }
    })
  }
  
  def genIstPeaks(peaks: Array[Array[Geom.Point2d]], istTmpl: ImageStack) = {
    UtilImg.ist2istZ(istTmpl, (ip, z) => genIpPeaks(peaks(z), ip))
  }
  
  def genIpPeaks(peaks: Array[Geom.Point2d], ipTmpl: ImageProcessor) = {
    ImgA.mkRet(ipTmpl)(ipDst => {
      for (p <- peaks) {
        ipDst.setf(p x, p y, p value)
      }
    })
  }

  def genIstOrigVal(peaks: Array[Array[Geom.Point2d]], istSrc: ImageStack) = {
    UtilImg.ist2istZ(istSrc, (ip, z) => genIpOrigVal(peaks(z), ip))
  }
  
  def genIpOrigVal(peaks: Array[Geom.Point2d], ipSrc: ImageProcessor) = {
    ImgA.mkRet(ipSrc)(ipDst => {
      for (p <- peaks) {
        ipDst.setf(p x, p y, ipSrc.getf(p x, p y))
      }
    })
  }
}
