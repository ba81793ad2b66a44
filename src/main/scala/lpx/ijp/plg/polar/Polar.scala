/*
 * Maps images between Cartesian and polar layouts through a lookup table built once per parameter
 * set. For each polar pixel (column = angle step, row = radius step), the table holds the source
 * offset from the centre. Forward conversion samples the source there by interpolation. Reverse
 * conversion scatters each polar pixel to its rounded Cartesian position and averages collisions.
 * parsePropStr rebuilds the parameters from the string PolarArgs writes.
 */
package lpx.ijp.plg.polar

import lpx.ijp.lib._
import ij.process.ImageProcessor
import ij.ImageStack

object Polar {
  def parsePropStr(s: String) = {

    // With a limit of 8, extra tokens stay in the last field, so toInt fails instead of ignoring
    // them.
    val flds = s.split(" ",8)
    require( flds.length == 8, "invalid format")

    new PolarArgs(
      startR = flds(0).toDouble
      , stopR = flds(1).toDouble
      , deltaR = flds(2).toDouble

      , startT = flds(3).toDouble
      , stopT = flds(4).toDouble
      , deltaT = flds(5).toDouble

      , defaultSrcNumX = flds(6).toInt
      , defaultSrcNumY = flds(7).toInt
    )
  }
}

import lpx.ijp.lib.ImgF.{mk,mkRet}

final class Polar(startR: Double, stopR: Double, deltaR: Double, startT: Double, stopT: Double, deltaT: Double
  , defaultSrcNumX: Int, defaultSrcNumY: Int)
  extends PolarArgs( startR = startR
    , stopR = stopR
    , deltaR = deltaR
    , startT = startT
    , stopT = stopT
    , deltaT = deltaT
    , defaultSrcNumX = defaultSrcNumX
    , defaultSrcNumY = defaultSrcNumY
  ){

  /**
   * Width counts angle steps and height counts radius steps. For example, 0–360 by 1 degree gives
   * 360 columns, and radius 0–63 by 1 gives (63-0+1)/1 = 64 rows.
   */
  private[this] val dstX = math.round((stopT - startT) / deltaT).toInt
  private[this] val dstY = math.round((stopR - startR + 1) / deltaR).toInt
  private[this] val dstXy = dstX * dstY

  private[this] val deltaTRad = math.toRadians(deltaT)
  private[this] val startTRad = math.toRadians(startT)

  //dstIp => get src coord
  private[this] val ipSrcX = mk(dstX, dstY)
  private[this] val ipSrcY = mk(dstX, dstY)

  {
    // Fills the tables column by column, with one cos/sin per angle and then radius times each for
    // every row.
    var x = 0
    while (x < dstX) {
      val thetaInRad = deltaTRad * x + startTRad
      val cosTheta = math.cos(thetaInRad)
      val sinTheta = math.sin(thetaInRad)

      var y = 0
      while (y < dstY) {
        val radius = deltaR * y + startR
        ipSrcX.setf(x, y, (radius * cosTheta).toFloat)
        ipSrcY.setf(x, y, (radius * sinTheta).toFloat)
        y += 1
      }
      x += 1
    }
  }

  /**
   * Without an explicit centre the stack midpoint is used; integer division gives 50 for width
   * 101.
   */
  def procStk( ist: ImageStack ) : ImageStack = procStk( ist, ist.getWidth / 2, ist.getHeight / 2 )

  def procStk( ist: ImageStack, cx: Int, cy: Int ) : ImageStack = UtilImg.ist2ist(ist, procSli(_,cx,cy) )

  def procSli( ip: ImageProcessor ) : ImageProcessor = procSli(ip, ip.getWidth / 2, ip.getHeight / 2)

  def procSli( ip: ImageProcessor, cx: Int, cy: Int ) : ImageProcessor = {
    mkRet(dstX, dstY){ ipDst =>
      var i = 0
      while (i < dstXy ){
        // The linear index i walks row by row, matching the table layout. Offsets are added to the
        // centre here, so one table serves any centre.
        ipDst.setf(i, ip.getInterpolatedValue(ipSrcX.getf(i) + cx, ipSrcY.getf(i) + cy).toFloat )
        i += 1
      }
    }
  }

  def revProcStk( ist: ImageStack, numX: Int = defaultSrcNumX, numY: Int = defaultSrcNumY ) : ImageStack
  = UtilImg.ist2ist(ist, revProcSli(_, numX, numY) )

  def revProcSli( ip: ImageProcessor, numX: Int = defaultSrcNumX, numY: Int = defaultSrcNumY ) : ImageProcessor = {
    // The input must have exactly the polar dimensions this table was built for.
    require( ip.getWidth == dstX && ip.getHeight == dstY, "size mismatch")
    mkRet( numX, numY ){ ipDst =>
      // Counts the hits on each output pixel, so pixels hit several times can be averaged.
      val ipCounter = Img16.mk(numX, numY)
      val cx = numX / 2
      val cy = numY / 2

      {
        var i = 0
        while (i < dstXy ){
          // Nearest-neighbour placement: each offset is rounded, shifted to the centre, and
          // dropped when it falls outside the output.
          val srcX = math.round( ipSrcX.getf(i) ).toInt + cx
          if( srcX >= 0 && srcX < numX ){
            val srcY = math.round( ipSrcY.getf(i) ).toInt + cy
            if( srcY >= 0 && srcY < numY ){
              ipDst.setf(srcX, srcY, ipDst.getf(srcX, srcY) + ip.getf(i) )
              ipCounter.set(srcX, srcY, 1 + ipCounter.get(srcX, srcY))
            }
          }
          i += 1
        }
      }

      {
        var i =0
        val iEnd = numX * numY
        while( i < iEnd ){
          // Division turns summed values into means; a pixel hit once needs no division and keeps
          // its value.
          if( ipCounter.get(i) >= 2 ){
            ipDst.setf( i, ipDst.getf(i) / ipCounter.get(i) )
          }
          i += 1
        }
      }

    }
  }

}
