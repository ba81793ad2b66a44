/*
 * Replaces each nonzero pixel of a horizontal slice with its one-based column index, so a hit in
 * column 0 becomes 1 and stays distinct from zero.
 */
package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgF, UtilImg}

final class MapCoor( axis:Symbol ) extends ProcAxisSwapper( axis, Seq( "coor" )) {
  override def procSliHoriz( ip:ImageProcessor ) :ImageProcessor =
    ImgF.mkRet( ip ) { ipDst =>
      val (i0,i1) = UtilImg.dim( ip )
      0.until( i1 ).foreach { y => {
        0.until( i0 ) foreach { x =>
          if( ip.get( x, y ) != 0 ) {
            ipDst.setf( x, y, x + 1 )
          }
        }
      }}
    }
}
