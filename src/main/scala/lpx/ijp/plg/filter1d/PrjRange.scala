/*
 * Reduces each row of a horizontal slice to its range from makeIntensityFeatures, giving a
 * one-column image.
 */
package lpx.ijp.plg.filter1d

import ij.process.ImageProcessor
import lpx.ijp.lib.{ImgF, UtilImg}

final class PrjRange( axis:Symbol ) extends ProcAxisSwapper( axis, Seq( "prjRange" )) {

  override def  procSliHoriz( ip:ImageProcessor ) :ImageProcessor = {
    val (i0,i1)  = UtilImg.dim( ip )
    // Width 1 and height i1, so output row y holds input row y's value.
    val ipRet    = ImgF.mk( 1, i1 )

    0.until( i1 ).foreach( y => {
      ipRet.setf( 0, y, makeIntensityFeatures( ip, y ).range.toFloat )
    })

    ipRet
  }
}
