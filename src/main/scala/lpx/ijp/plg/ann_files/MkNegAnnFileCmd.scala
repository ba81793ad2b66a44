/*
 * Generates a requested number of negative sample boxes: random rectangles, sized like existing
 * annotated boxes, placed in images where they overlap none of that image's annotations. Box sizes
 * and candidate images come from the source annotation file. Image dimensions and slice counts
 * come from the AnnSize entries of the size file. The boxes are grouped by filename, passed to
 * their images through updateAnns, and written as lines to the destination file.
 */
package lpx.ijp.plg.ann_files

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile
import scala.collection.mutable.ArrayBuffer

/**
 * create negative samples from a random pool of samples
 */
object MkNegAnnFileCmd extends Util.AppBase {

  override def main(args: Array[String]) {
    if (args.size != 4) usage("""<src-ann-file> <src-size-file> <dst-ann-file> <num>""")
    // A non-numeric count makes toInt throw; command-line runs always print progress.
    process(args(0), args(1), args(2), args(3) toInt, true)
  }

  def process(srcAnn: String, srcSize: String, dst: String, num: Int, verbose: Boolean) {

    val rnd = RngBase()
    
    val imgFiles = ImgFileSeq.loadAnnFile(srcAnn) // ROI image+boxes
    val str2imgFile = Util.accMap[String, ImgFile] { dic => imgFiles.foreach(f => dic(f.filename) = f) } .toMap
    // Every annotation adds its dim, so common sizes are drawn more often.
    val roiSizes: Array[(Int, Int)] = imgFiles.flatMap(img => img.map(_.dim))
    require(!roiSizes.isEmpty, "sizes must be > 0")

    val imgSizesDic: Map[String, AnnSize] = {
      Util.accMap[String, AnnSize] { filename2size =>
        ImgFileSeq.loadAnnFile(srcSize).foreach { img =>
          img.foreach { _ match {
            // Only AnnSize entries are kept; for a repeated filename the last one wins.
            case ann: AnnSize => filename2size(img.filename) = ann
            case _ =>
          }}
        }
      }.toMap
    }

    val dic: Map[String, Array[Ann]] = {
      val filenamesKnownSize = imgSizesDic.keys.toArray
      // This lookup cannot miss, because getRndImg only returns files whose names are keys of the
      // size map.
      def img2size(img: ImgFile): AnnSize = imgSizesDic(img.filename)
      
      def getRndDim(): (Int, Int) = roiSizes(rnd nextInt roiSizes.length)
      
      def getRndImg(): ImgFile = {
        // draw filenames with a known size until one has annotations
        var k = filenamesKnownSize(rnd nextInt filenamesKnownSize.length)
        while (!str2imgFile.contains(k)) k = filenamesKnownSize(rnd nextInt filenamesKnownSize.length)
        str2imgFile(k)
      }

      Util.accMap[String, ArrayBuffer[Ann]] { roiByFile =>
        var i = 0
        while (i < num) {
          if (verbose) print("\r%s/%s".format(i+1, num))
          Util.breakable { brk =>
            // This loop ends only through brk, so each outer iteration adds exactly one box; each
            // pass draws a new size and tries up to ten images.
            while (true) {
              // get a rnd img + box
              val (roiW, roiH) = getRndDim()
              var j = 0; while (j < 10) { // more chances to hit
                val img = getRndImg()
                val size = img2size(img)
                val dw = size.width - roiW
                val dh = size.height - roiH
                // Requiring both margins to be at least 1 keeps nextInt's bound positive and the
                // box inside the image: for a 100x80 image and a 30x20 box, dw=70, so rx is 0..69
                // and the right edge reaches at most 99.
                if (dw >= 1 && dh >= 1) {
                  val rx = rnd nextInt dw
                  val ry = rnd nextInt dh
                  val rz = rnd nextInt size.slices
                  // if it doesn't overlap to annotations, add it
                  if (!img.overlapToAnns(rx, ry, rz, roiW, roiH)) {
                    roiByFile.getOrElseUpdate(img.filename, new ArrayBuffer[Ann]) += img.mkAnnRect(rx, ry, rz, roiW, roiH)
                    brk()
                  }
                }
                j += 1
              }
            }
          }
          i += 1
        }
      }
    }.map { pair => (pair._1 -> pair._2.toArray) } .toMap
    if (verbose) println()

    // Lines keep the source file's order; images that got no box are skipped because dic.get
    // returns None.
    val lines = imgFiles.flatMap { img => dic.get(img.filename).map(rects => img.updateAnns(rects).getSaveStr) }
    UtilFile.lines2file(lines, dst)  
  }
}
