/*
 * Turns images into 16-bit slices whose values lie in 0 to 4095. With, SliScale and StkScale share
 * Common.procSli, which hands min and max bounds and maxDstVal to scaleIntensity; they differ only
 * in where the bounds come from. NoScale instead rounds and clamps each pixel.
 */
package lpx.ijp.plg.filter2d

import lpx.ijp.lib._
import ij.ImageStack
import ij.process.ImageProcessor

/**Converts intensities into the 12 bit range (0 to 4095). */
object To12BitType extends ToTypeCommon
{
   /**
    * Top of the 12-bit range, used both as the clamp limit and as the scaling target.
    */
   private val maxDstVal           = 4095

   object Common
   {
      def procSli( ip: ImageProcessor, minV: Double, maxV: Double ) : ImageProcessor =
      {
         Img16.mkRet( ip )
         { ipDst  =>
            scaleIntensity( ip, ipDst, minV, maxV, maxDstVal )
         }
      }
   }

   final class With( low: Double, hi: Double ) extends ProcConv
   {
      def titlePostfix = mkTitle( Seq( "to12w", low, hi ))
      def procSli( ip: ImageProcessor ): ImageProcessor = Common.procSli( ip, low, hi )
   }

   object NoScale extends ProcConv
   {
      def titlePostfix = mkTitle( Seq( "to12N" ))
      def procSli( ip: ImageProcessor ) =
      {
         Img16.mkRet( ip )
         { ipDst  =>
            var i = 0
            while( i < ip.getPixelCount ) {
               // Rounding comes before clamping: 4100.6 becomes 4101 and is clamped to 4095, while
               // -0.4 becomes 0.
               val v = ip.getf( i ).round
               ipDst.setf( i,
                  if( v > maxDstVal ) maxDstVal
                  else if( v < 0 ) 0
                  else v
               )
               i += 1
            }
         }
      }
   }

   object SliScale extends ProcConv
   {
      def titlePostfix = mkTitle( Seq( "to12Sli" ))
      def procSli( ip: ImageProcessor ) =
      {
         // Bounds come from this slice alone, so each slice of a stack gets its own mapping.
         val (minV, maxV) = IntensityFeatures.minMax( ip )
         Common.procSli( ip, minV, maxV )
      }
   }

   object StkScale extends ProcStk
   {
      def titlePostfix = mkTitle( Seq( "to12Stk" ))
      def procStk( ist: ImageStack ) =
      {
         // Bounds come from the whole stack, so every slice shares one mapping and relative
         // brightness between slices is kept.
         val (minV, maxV) = IntensityFeatures.minMax( ist )
         UtilImg.ist2ist( ist )( Common.procSli( _, minV, maxV ))
      }
   }
}
