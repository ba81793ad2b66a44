/*
 * Keeps every step-th column from from to to inclusive, copying the kept columns in order into a
 * narrower image with the same height.
 */
package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgBase, UtilImg}

final class Split( from:Int, to:Int, step:Int, axis:Symbol ) extends
ProcAxisSwapper( axis, Seq( "sp", from, to, step )) {

  require( step > 0, "'step' <= 0" )

  override def procSliHoriz( ipSrc:ImageProcessor ) :ImageProcessor = {
    val (i0,i1) = UtilImg.dim( ipSrc )
    // Negative bounds count back from the width: with width 10, from -3 gives 7 and to -1 gives 9,
    // so step 2 keeps columns 7 and 9.
    val useFrom = if( from < 0 ) i0 + from else from
    val useTo   = if( to   < 0 ) i0 + to   else to
    require( useFrom <= useTo, "useFrom > useTo" )
    val xs      = (useFrom to useTo by step).toArray
    require( xs.nonEmpty, "xs.size < 1" )
    val newX    = xs.length

    ImgBase( ipSrc ).mkRet( newX, i1 ) { ipDst =>
      var xi = 0; while( xi < newX ) {
      val x = xs( xi )
        var y = 0; while( y < i1 ) {
          ipDst.set( xi, y, ipSrc.get( x, y ))
        y += 1 }
      xi += 1 }
    }
  }
}
