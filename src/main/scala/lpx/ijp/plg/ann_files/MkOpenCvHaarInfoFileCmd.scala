package lpx.ijp.plg.ann_files

import lpx.ijp.lib.Util.AppBase
import lpx.ijp.lib.{UtilFile, Util}

/**
 * Command line utility - produce opencv object rectangles info structure file.
 *  - This info is suitable for opencv haar-training command line tool.
 *  - input is binary annotation file
 */
object MkOpenCvHaarInfoFileCmd extends AppBase {

  def main(args: Array[String]) {
    if (args.length != 2)
      usage("<src-ann-file> <dst-info-file>")

    println("# total %s regions".format(
      process(args(0), args(1))))
  }

  private def process(src: String, dst: String): Int = {
    var numRegions = 0
    val lines = Util.accArr[String] {
      acc => ImgFileSeq.loadAnnFile(src).foreach {
        img =>
          if (img.numAnn > 0) {
            val flds = Util.accArr[String] {
              fields => img.foreach {
                case im: AnnRectSli =>
                  fields += "%s %s %s %s".format(im.x, im.y, im.width, im.height)
                case _ =>
                  // Any region that is not an AnnRectSli aborts the whole run before anything is
                  // written.
                  sys.error("stack image is not supported")
              }
            }
            if (flds.nonEmpty) {
              // skip "animated gif" files.
              if (!img.filename.toLowerCase.endsWith(".gif")) {
                // Example line for two regions: "a.png 2 10 20 30 40 5 6 7 8".
                acc += "%s %s %s".format(img.filename, flds.length, flds.mkString(" "))
                // GIF images are left out of the count as well, so the printed total matches the
                // written lines.
                numRegions += flds.length
              }
            }
          }
      }
    }
    // The destination file is written only when at least one region was exported; otherwise it is
    // not created or touched.
    if (numRegions > 0) {
      UtilFile.lines2file(lines, dst)
    }
    numRegions
  }

}
