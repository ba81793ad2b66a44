/*
 * Defines a 3x3 mask of per-cell exponents for one local autocorrelation feature. calcFeature
 * visits every pixel whose neighbourhood at spacing delta lies inside the image. At each such
 * pixel it multiplies the neighbour values raised to their exponents, and it sums these products
 * into one float.
 */
package lpx.ijp.plg.texture_hlac

import lpx.ijp.lib.Util

case class MaskPattern(
  i00:Int, i10:Int, i20:Int,
  i01:Int, i11:Int, i21:Int,
  i02:Int, i12:Int, i22:Int
) {
  /**
   * Row-major order, so each field name reads column then row.
   */
  private val arr = Array(i00, i10, i20, i01, i11, i21, i02, i12, i22)

  /**
   * total orders, including positional orders as for (x,y) = (1,1) and (1,2),
   * and repetition orders as for (2,2) and (3,3).
   */
  val totalOrders = arr.sum

  /**
   * Example: exponent 1 at the centre and 2 at the right gives total 3, positional 2 and
   * repetition 1.
   */
  private val positionalOrders = arr.filter(_ > 0).length
  private val repetitionReferences = totalOrders - positionalOrders

  def calcFeature(pixels:Array[Float], numX:Int, numY:Int, delta:Int):Float = {
    // Exponents outside 0..5 throw a MatchError.
    def intPow(v:Float, p:Int):Float = p match {
      case  0 => 1
      case  1 => v
      case  2 => v * v
      case  3 => v * v * v
      case  4 => v * v * v * v
      case  5 => v * v * v * v * v
    }

    var acc = 0f
    // The bounds keep every offset index inside the array. For example, numX=10 and delta=2 visit
    // x=2..7.
    var y = delta; while(y < numY - delta) {
      var x = delta; while(x < numX - delta) {
        var multi = 1f
        if(i00 !=  0) multi *= intPow(pixels((x-delta) + (y-delta) * numX), i00)
        if(i10 !=  0) multi *= intPow(pixels((x      ) + (y-delta) * numX), i10)
        if(i20 !=  0) multi *= intPow(pixels((x+delta) + (y-delta) * numX), i20)
        if(i01 !=  0) multi *= intPow(pixels((x-delta) + (y      ) * numX), i01)
        if(i11 !=  0) multi *= intPow(pixels((x      ) + (y      ) * numX), i11)
        if(i21 !=  0) multi *= intPow(pixels((x+delta) + (y      ) * numX), i21)
        if(i02 !=  0) multi *= intPow(pixels((x-delta) + (y+delta) * numX), i02)
        if(i12 !=  0) multi *= intPow(pixels((x      ) + (y+delta) * numX), i12)
        if(i22 !=  0) multi *= intPow(pixels((x+delta) + (y+delta) * numX), i22)
        // Cells with exponent zero are skipped, so an all-zero mask adds 1 for each visited pixel.
        acc = acc + multi
        x = x + 1
      }
      y = y + 1
    }
    acc
  }

  def toPrintStr:String = Util.withStrBuilder{sb =>
    sb.append("%s %s %s\n".format(i00, i10, i20))
    sb.append("%s %s %s\n".format(i01, i11, i21))
    sb.append("%s %s %s\n".format(i02, i12, i22))
    sb.append("# totalOrders: %s\n".format(totalOrders))
    sb.append("# positionalOrders: %s\n".format(positionalOrders))
    sb.append("# repetitionReferences: %s\n".format(repetitionReferences))
    sb.append("# arr: " + arr.mkString("-") + "\n")
  }
}
