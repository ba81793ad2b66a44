package lpx.ijp.plg.filter2d

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{Img8, IntensityFeatures, ProcConv, ProcStk, UtilImg}

object ToByteType extends ToTypeCommon{
  private val maxDstVal = 255

  private object Common{
    def procSli(ip : ImageProcessor, minV : Double, maxV : Double) : ImageProcessor =
      Img8.mkRet(ip)(scaleIntensity(ip ,_ ,minV ,maxV ,maxDstVal))

  }//Common

  class With(low : Double, hi : Double) extends ProcConv{
    override def titlePostfix: String = mkTitle("to8w", low ,hi)
    override def procSli(ip: ImageProcessor): ImageProcessor = Common.procSli(ip,low ,hi)
  }

  /**
   *@body intensities are not scaled.
   */
  object NoScale extends ProcConv{
    override def titlePostfix: String = mkTitle("to8N")

    override def procSli(ip: ImageProcessor): ImageProcessor = Img8.mkRet(ip){ipDst =>
      for(i <- 0 until ip.getPixelCount){
        val v = ip.getf(i).round//scala Float has round. not Math.round.
        // Rounded values are clamped to 0..255, not rescaled.
        ipDst.setf(i, if (v > maxDstVal) maxDstVal else if (v < 0) 0 else v)
      }
    }

  }//NoScale

  /**
   *@body intensities are scaled with minimum, maximum values in ImageProcessor.
   */
  object SliScale extends ProcConv{
    override def titlePostfix: String = mkTitle("to8Sli")

    override def procSli(ip: ImageProcessor): ImageProcessor = {
      // The range is taken from this slice alone, so the same value can map differently on another
      // slice.
      val (minV, maxV) = IntensityFeatures.minMax(ip)
      Common.procSli(ip, minV ,maxV)
    }

  }//SliScale

  /**
   *@body intensities are scaled with minimum, maximum values in ImageStack.
   */
  object StkScale  extends ProcStk{
    override def titlePostfix: String = mkTitle("to8Stk")

    override def procStk(ist: ImageStack): ImageStack = {
      // One min and max over the whole stack, so every slice shares the same mapping and
      // brightness stays comparable across slices.
      val (minV, maxV) = IntensityFeatures.minMax(ist)
      UtilImg.ist2ist(ist)(in=>Common.procSli(in ,minV ,maxV))
    }
    
  }//StkScale

  /**
   *@body if the input is ByteType, do nothing but duplicate, otherwise do StkScale.
   */
  object StkScaleIfNotByte extends ProcStk{
    override def titlePostfix: String = mkTitle("to8Stkn")

    /**
     * Byte input is duplicated rather than returned, so the result is always a new stack.
     */
    override def procStk(ist: ImageStack): ImageStack = if(Img8.is(ist)) UtilImg.dup(ist) else StkScale(ist)
  }//StkScaleIfNotByte
}
