/*
 * Builds per-window vectors from the wrapped SURF descriptor followed by mean hue, saturation and
 * lightness over the same window. The channels are converted once, at construction, so each mean
 * costs four lookups.
 */
package lpx.ijp.lib.img_recog

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgC
import lpx.ijp.plg.color.Rgb2ColorSpace
import lpx.ijp.plg.integ.HorizVert

class SurfDescColorForIp(
      desc   	: SurfDescColor,
      surf  	: SurfDescForIp,
      ip     	: ImageProcessor,
      label  	:	Option[Int],
      minWinSize: Int
      ) extends FeatureForIp(desc,ip,label,minWinSize) {

   // integral images of the H, S and L channels
   private val ipsInteg = {
      val (h,s,l) = new Rgb2ColorSpace(false).procSli( ImgC.asType(ip,false), 'HSL )
      Array(h,s,l).map( HorizVert.apply )
   }
   
   /**
    * Box sum from four corners by inclusion-exclusion, divided by the area; for example, an sq of
    * 4 divides by 16.
    */
   private def calcMean( ipInteg:ImageProcessor, x0:Int, y0:Int, sq:Int ) = {
      val x1 = x0+sq
      val y1 = y0+sq
      val a = ipInteg.getf(x1,y1)
      val b = ipInteg.getf(x1,y0)
      val c = ipInteg.getf(x0,y1)
      val d = ipInteg.getf(x0,y0)
      
      (a-b-c+d) / (sq*sq).toFloat
   }
   
   def storeTo( xWin:Int, yWin:Int, sq:Int, dstVct:Array[Float] ) {
      
      val vctSurf = surf.fromWin( xWin, yWin, sq )
      // dstVct needs room for the SURF values plus three, and the H, S and L means follow them in
      // that order.
      vctSurf.copyToArray( dstVct )
      
      // The colour means use SURF's own window span, so they cover the same region.
      val realSq = surf.sq2realSq( sq )
      dstVct(vctSurf.size+0) = calcMean( ipsInteg(0), xWin, yWin, realSq )
      dstVct(vctSurf.size+1) = calcMean( ipsInteg(1), xWin, yWin, realSq )
      dstVct(vctSurf.size+2) = calcMean( ipsInteg(2), xWin, yWin, realSq )
   }
  
}
