/*
 * Command-line check of PixGrp.getBlobFrom: loads a binary image, requires the seed to lie inside
 * it and equal 255, prints the blob summary and saves the blob as a full-size mask to OUT.tif.
 */
package lpx.ijp.lib

object PixGrpGetBlobFromXyTestCmd extends Util.AppBase {
  def main(args: Array[String]) {
    if (args.size != 3) {
      usage("<bilevel image> <start x> <start y>")
    }
    val ip = UtilImg.openAsIpOrRaise(args(0))
    require(Img8.isBinary(ip))
    val x0 = args(1).toInt
    val y0 = args(2).toInt
    require(x0 >= 0 && x0 < ip.getWidth)
    require(y0 >= 0 && y0 < ip.getHeight)
    require(ip.get(x0, y0) == 255)
    val pg = PixGrp.getBlobFrom(ip, x0, y0)
    println("#start x0: %s" format x0)
    println("#start y0: %s" format y0)
    println(pg.toStr)
    UtilImg.saveAs(pg.mkIp(ip.getWidth, ip.getHeight), "OUT.tif")
    println("save to OUT.tif")
    System.exit(0)
  }
}
