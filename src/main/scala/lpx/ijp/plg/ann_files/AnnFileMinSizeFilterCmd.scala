/*
 * Drops annotation regions whose numX is below minX or whose numY is below minY. It writes every
 * image line to the destination file and prints the kept and dropped region counts.
 */
package lpx.ijp.plg.ann_files

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.UtilFile

/**
 * Command line utility - annotation file min width/height size filter.
 */
object AnnFileMinSizeFilterCmd extends AppBase {

  def main(args: Array[String]) {
    if (args.length != 4)
      usage("<src-ann-file> <dst-ann-file> <minX> <minY>")

    val (nOut, nDel) = process(args(0), args(1), args(2).toInt, args(3).toInt)
    println("# nOutReg:%s nDelReg:%s".format(nOut, nDel))
  }

  private def process(src: String, dst: String, minX: Int, minY: Int): (Int, Int) = {
    var totalDel = 0
    var totalOut = 0
    val lines = ImgFileSeq.loadAnnFile(src).map {
      // Images that are unannotated or have no regions pass through unchanged and add to neither
      // count.
      img => if (!img.isAnnotated) img.getSaveStr
      else if (img.numAnn == 0) img.getSaveStr
      else {
        val imgDst = new ImgFile(img.filename,
          img.filter(r => (r.numX >= minX) && (r.numY >= minY)).toArray
        )
        // For example, 5 regions with 2 passing add 3 to the dropped count and 2 to the kept
        // count.
        totalDel += img.numAnn - imgDst.numAnn
        totalOut += imgDst.numAnn
        imgDst.getSaveStr
      }
    }
    UtilFile.lines2file(lines, dst)
    (totalOut, totalDel)
  }

}
