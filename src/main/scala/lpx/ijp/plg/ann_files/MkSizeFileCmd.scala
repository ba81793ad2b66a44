/*
 * Reads an annotation file of images, opens each one, records its x, y and z dimensions as a size
 * annotation, and writes the updated save strings to a destination file.
 */
package lpx.ijp.plg.ann_files

import lpx.ijp.lib.Util.accArr
import lpx.ijp.lib.{UtilImg, UtilFile, Util}

import scala.collection.mutable.ArrayBuffer

object MkSizeFileCmd extends Util.AppBase {

  def main(args: Array[String]) {
    if (args.size != 2) usage("<src-ann-file> <dst-size-file>")
    // nFile counts the images that opened and were written, while nTry counts every image
    // attempted.
    val (nFile, nTry) = process(args(0), args(1), verbose = true)
    println("# nFile: %s nTry: %s".format(nFile, nTry))
  }

  private
  def process(src: String, dst: String, verbose: Boolean): (Int, Int) = {
    var nFile = 0
    var nTry = 0
    val lines = accArr { lines: ArrayBuffer[String] =>
    val imgFiles  = ImgFileSeq.loadAnnFile(src)
      for (img <- imgFiles) {
        if (verbose) print("\r%s/%s".format(nTry, imgFiles.length))
        nTry += 1
        // An image for which openAsImp yields nothing still raises nTry but adds no output line.
        for (imp <- img.openAsImp) {
          val (nx,ny,nz) = UtilImg.dim(imp)
          nFile += 1
          val img1 = img.updateAnn(AnnSize(nx,ny,nz))
          lines += img1.getSaveStr
        }
      }
    }
    // The file is written only after every image has been tried.
    UtilFile.lines2file(lines, dst)
    (nFile, nTry)
  }

}
