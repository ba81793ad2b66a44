/*
 * Prints a header line, then one line for each annotated region with its locX, locY, numX, numY
 * and area, and the image filename after a hash.
 */
package lpx.ijp.plg.ann_files

import lpx.ijp.lib.Util.AppBase

/**
 * Command line utility - export rectangle coors & size
 */
object RectCoorSizeCmd extends AppBase {
  def main(args: Array[String]) {
    if (args.length != 1)
      usage("<src-ann-file>")

    println("## x y width height area filename")
    process(args(0)).foreach(l => println(l))
  }

  private def process(src: String): Array[String] = {
    ImgFileSeq.loadAnnFile(src)
      .filter(_.numAnn > 0)
      .flatMap(
      img => img.map(
        reg => "%s %s %s %s %s # %s".format(reg.locX, reg.locY, reg.numX, reg.numY, reg.numX * reg.numY, img.filename)
      )
    )
      .toArray
  }

}
