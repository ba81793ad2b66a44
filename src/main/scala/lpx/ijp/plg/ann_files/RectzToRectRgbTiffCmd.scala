/*
 * Reads an annotation file and, for each image that has annotations, saves every annotated slice
 * as its own tiff. It also writes a new annotation file that lists those tiffs with slice-level
 * rects. Rects are first grouped by z: slice rects count as z 0, and stack rects become slice
 * rects at their own z. The returned count is the total number of rects written.
 */
package lpx.ijp.plg.ann_files

import scala.collection.mutable.ArrayBuffer

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.ImgC

/**
 * Converts z-indexed rect annotations to per-slice rect annotations on separate tiff images
 */
object RectzToRectRgbTiffCmd extends lpx.ijp.lib.Util.AppBase {

  override def main(args: Array[String]): Unit = {
    if (args.size != 3) usage("<src-ann-file> <dst-imgdir> <dst-ann-file>")
    println("# total %s regions".format(
      process(args(0), args(1), args(2))
    ))
  }

  private def process(src: String, dstDir: String, dstAnn: String): Int = {
    UtilFile.mkDir(dstDir)
    var nReg = 0
    val lines = Util.accArr[String] { buf =>
      for { img <- ImgFileSeq.loadAnnFile(src) } {
        if (img.numAnn > 0) {
          val imgName = img.filename
          val imgFileBase = (new UtilFile.Name(imgName)).basename
          val ips = img.openAsIps getOrElse sys.error("can't open: " + imgName)

          val z2anns: Map[Int, Array[Ann]] =
            Util.accMap[Int, ArrayBuffer[Ann]] { acc =>
              img.foreach {
                case a@AnnRectSli(_, _, _, _) =>
                  acc.getOrElseUpdate(0, new ArrayBuffer[Ann]) += a
                case AnnRectStk(x, y, z, width, height) =>
                  acc.getOrElseUpdate(z, new ArrayBuffer[Ann]) += AnnRectSli(x, y, width, height)
                // Any other annotation type aborts the run; dstAnn is only written after every
                // image has been processed.
                case _ => throw new IllegalArgumentException("not supported ann")
              }
            }.map { pair => (pair._1 -> pair._2.toArray[Ann]) }.toMap

          for {
            (ip, z) <- ips.zipWithIndex
            // Slices with no rects at their z are skipped entirely, with neither a tiff nor an
            // annotation line.
            if z2anns.contains(z)
          } {
            val anns = z2anns(z)
            nReg = nReg + anns.size
            // Example: basename a and z 3 give a-3.tif inside dstDir.
            val dstImgName = "%s-%s.tif".format(UtilFile.joinDir(dstDir, imgFileBase), z)
            buf += new ImgFile(dstImgName, anns).getSaveStr
            UtilImg.saveAsTiff(ImgC.asType(ip, true), dstImgName)
          }
        }
      }
    }
    UtilFile.lines2file(lines, dstAnn)
    nReg
  }
}
