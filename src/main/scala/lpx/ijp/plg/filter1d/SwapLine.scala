/*
 * Swaps two columns of a horizontal slice, writing into ipDst and reading only from ip. Negative
 * indices count back from the width.
 */
package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgA, UtilImg}

final class SwapLine( from:Int, to:Int, axis:Symbol ) extends
ProcAxisSwapper( axis, Seq( "swl", from, to )) {

  override def procSliHoriz( ip:ImageProcessor ) :ImageProcessor = {
    ImgA.dupRet( ip, false ) { ipDst =>
      val (i0,i1)  = UtilImg.dim( ip )
      val useFrom  = if( from < 0 ) i0 + from else from
      val useTo    = if( to   < 0 ) i0 + to   else to
      // Modulo wraps an index of i0 or more back into range, so with width 5, to 7 becomes 2.
      // Equal indices skip the swap.
      val useFrom2 = useFrom % i0
      val useTo2   = useTo   % i0

      if( useFrom2 != useTo2 ) {
        0.until( i1 ).foreach( y => {
          // Both writes read from ip, so no temporary value is needed.
          ipDst.set( useFrom2, y, ip.get( useTo2, y ))
          ipDst.set( useTo2,   y, ip.get( useFrom2, y ))
        })
      }
    }
  }
}
