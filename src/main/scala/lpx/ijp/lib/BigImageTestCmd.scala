/*
 * Tiles a source image across a canvas filled with -1, dilating the source after each placement,
 * then writes a half-resolution pyramid, split tiles and a save/load round trip as TIFF files.
 * Placement moves right by dx until copyFromIp reports 'outOfX, then returns to x 0 one row dy
 * lower, until 'outOfY ends the loop.
 */
package lpx.ijp.lib

import lpx.ijp.lib.Util.AppBase

object BigImageTestCmd extends AppBase {
  def main(args: Array[String]) : Unit = {
    if ( args.length != 7 )
      usage("<numX> <numY> <dx> <dy> <splitX> <splitY> <srcImg>")

    val bigImage = BigImage.empty( args(0).toInt, args(1).toInt )
    val dx = args(2).toInt
    val dy = args(3).toInt
    val splitX = args(4).toInt
    val splitY = args(5).toInt
    val ip = UtilImg.openAsIpOrRaise(args(6))

    bigImage.fill(-1)
    var padX = 0
    var padY = 0

    var loopFlag = true
    while (loopFlag) {
      // With ignoreZero, zero source pixels leave earlier placements or the -1 fill visible.
      val symbol = bigImage.copyFromIp( ip, padX, padY, ignoreZero = true )
      symbol match {
        case 'outOfY =>
          /* finished */
          loopFlag = false
        case 'outOfX =>
          padX = 0
          padY += dy
        case 'success =>
          println(s"$padX $padY")
          padX += dx
          ip.dilate()
      }
    }

    bigImage.toHalfResolutionSeries().map(_.toSingleIp(ImgF))
      .zipWithIndex.foreach{ case (ipDst, idx) =>
      UtilImg.saveAsTiff(ipDst, f"OUT-${idx}%04d.tif")
    }

    val matIps = bigImage.toSplittedMatrix( ImgF, splitX, splitY)
    for ( (verticalIps, x) <- matIps.zipWithIndex ) {
      for ( (ip, y) <- verticalIps.zipWithIndex )
        UtilImg.saveAsTiff( ip, f"OUT-splitted-${x}%04d-${y}%04d.tif" )
    }

    bigImage.save("OUT-dst.bigimg")
    // Splitting the reloaded file yields OUT2 tiles that should match the OUT tiles split from
    // memory.
    for ( (verticalIps, x) <- BigImage.load("OUT-dst.bigimg").toSplittedMatrix(ImgF, splitX, splitY).zipWithIndex ) {
      for ( (ip, y) <- verticalIps.zipWithIndex )
        UtilImg.saveAsTiff( ip, f"OUT2-splitted-${x}%04d-${y}%04d.tif" )
    }
  }
}
