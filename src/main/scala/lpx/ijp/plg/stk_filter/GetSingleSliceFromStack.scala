package lpx.ijp.plg.stk_filter

import lpx.ijp.lib.{UtilImg, Util}

/** Saves one slice of a stacked image file as a separate image file */
object GetSingleSliceFromStack extends Util.AppBase {
  def main( args:Array[String]){
    if (args.length != 3) usage("<src stacked image filename> <slice index(0-origin)> <dst image slice filename>")
    val sliceIndex = args(1).toInt
    // The index is 0-based, so 0 selects the first slice of the stack.
    val img = UtilImg.openAsIpsOrRaise( args(0) )( sliceIndex)
    UtilImg.saveAs(img, args(2) )
  }
}
