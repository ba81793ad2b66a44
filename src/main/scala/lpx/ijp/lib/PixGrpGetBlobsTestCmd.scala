/*
 * Command-line check of PixGrp.getBlobs with 8-connectivity: prints every blob's summary and saves
 * all blobs merged into one full-size mask as OUT.tif.
 */
package lpx.ijp.lib

object PixGrpGetBlobsTestCmd extends Util.AppBase {
  def main(args: Array[String]) {
    if (args.size != 1) {
      usage("<bilevel image>")
    }
    val ip = UtilImg.openAsIpOrRaise(args(0))
    require(Img8.isBinary(ip))
    val pgs = PixGrp.getBlobs(ip, true)
    for (pg <- pgs) {
      println(pg.toStr)
    }
    
    UtilImg.saveAs(PixGrp.merge(pgs).mkIp(ip.getWidth, ip.getHeight), "OUT.tif")
    println("save to OUT.tif")
    
    System.exit(0)
  }
}
