/*
 * Defines a family of image feature extractors: each implementation supplies mkExtractor and
 * numDim, and the trait samples random square windows through the returned FeatureForIp. Sampled
 * vectors are either matched against a codebook to build a normalized histogram, or written with
 * their label into rows of an Arff, one window per row, serially or across threads. mkEmptyArff
 * builds an Arff whose shape fits those rows. The companion object turns an option string into a
 * concrete Feature and lists the accepted strings.
 */
package lpx.ijp.lib.img_recog

import ij.process.ImageProcessor
import lpx.ijp.lib.supl.AttrNumeric
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.Attr
import lpx.ijp.lib.Util

trait Feature {

  /** Creates a temporary feature extractor object, used by other methods to extract the features. */
  def mkExtractor(ip: ImageProcessor, label: Option[Int]): FeatureForIp

  /** Number of elements in the feature vector, without counting \"label\" or \"class\" variables. */
  def numDim: Int

  /**
   * Answers the normalized histogram of a codebook of feature vectors, one for each image.
   *
   * @param codebook Each vector is a codeword. Must not have a value for label or class.
   */
  def getNormHist(ip: ImageProcessor, nWin: Int, codebook: Arff, dst: Array[Float], label: Option[Int]) {
    // A new generator and a single extractor serve all nWin samples; building the extractor throws
    // if the image's shorter side is below the extractor's minimum window size.
    val rnd = lpx.ijp.lib.rng.RngBase()
    val extractor = mkExtractor(ip, label)
    val codes = codebook.valLines

    // Each sampled window adds 1/nWin to one bin, so the bins sum to about 1 when dst starts at
    // zero; for example, nWin = 4 adds 0.25 per window. dst is never cleared here, so the caller
    // must zero it.
    val increment = 1f / nWin

    for (i <- 0 until nWin) {
      // vct holds numDim values, plus a trailing label when label is defined; zip stops at the
      // shorter side, so a codeword of numDim values leaves the label out of the distance.
      val vct = extractor getRndWinFt rnd
      var nearIdx = -1
      var nearDistSq = Float.MaxValue

      for (j <- 0 until codebook.dataSize) {
        val codeJ = codes(j)
        // Squared Euclidean distance, with no square root because it does not change which
        // codeword is nearest; code (1, 2) against vct (2, 4) gives 1 + 4 = 5.
        val dist = (codeJ zip vct).foldLeft(0f) {
          (acc, p) =>
            val diff = p._1 - p._2
            acc + diff * diff
        }

        // Strict less-than keeps the first codeword on ties. With an empty codebook nearIdx stays
        // -1 and the write below throws.
        if (dist < nearDistSq) {
          nearIdx = j
          nearDistSq = dist
        }
      }

      // dst needs a slot for each codeword; when a label is given it needs one more at the end, so
      // bins and label do not overlap.
      dst(nearIdx) += increment
    }

    // The label is stored as a Float in the last slot, after all histogram bins have been filled.
    if (label isDefined) dst(dst.length - 1) = label get

  }

  /**
   * Saves numWins feature vectors (ft.1, ..., ft.n, label) into dst (an empty Arff
   * object), starting at startIdx row.
   */
  def fromNumWinsToArff(ip: ImageProcessor, label: Int, numWins: Int, dst: Arff, startIdx: Int) {
    val rnd = lpx.ijp.lib.rng.RngBase()
    // Built with Some(label), so each vector already ends with the label, and nElem copies
    // features plus label.
    val extractor = mkExtractor(ip, Some(label))

    val nElem = numDim + 1 // features + label
    for (i <- 0 until numWins)
      // Window i goes to row startIdx + i, so dst must have at least startIdx + numWins rows;
      // copyToArray copies only as many values as both arrays hold.
      extractor getRndWinFt (rnd) copyToArray (dst.valLines(startIdx + i), 0, nElem)

  }

  /**
   * Saves numWins feature vectors (ft.1, ..., ft.n, label) into dst (an empty Arff
   * object), starting at startIdx row.
   */
  def fromNumWinsToArff_par(ip: ImageProcessor, label: Int, numWins: Int, dst: Arff, startIdx: Int) {
    // One child generator and one extractor per processor, indexed by thread number, so no thread
    // shares a generator or extractor with another.
    val rndMother = lpx.ijp.lib.rng.RngBase()
    val rnds = Array.fill(Util.numProcessors)(rndMother.create())
    val extractors = Array.fill(Util.numProcessors) {
      mkExtractor(ip, Some(label))
    }

    val nElem = numDim + 1 // features + label
    // Rows are chosen by idx rather than by completion order, so each window has a fixed row and
    // no two iterations write the same row; which window values land there depends on each
    // thread's generator.
    Util.parallelIter(numWins)(
      (idx, thr) => {
        extractors(thr) getRndWinFt (rnds(thr)) copyToArray (dst.valLines(startIdx + idx), 0, nElem)
      })

  }

  /**
   * Column layout is ft0 up to ft(vectorLen - 2), then the label attribute last; with numDim = 3
   * that gives ft0, ft1, ft2, label. Data starts as an nVector by vectorLen array of zeros, ready
   * for the fromNumWinsToArff methods.
   */
  def mkEmptyArff(nVector: Int, attrLabel: Attr, vectorLen: Int = numDim + 1) = {
    val attrs = Array ofDim[Attr] vectorLen
    for (i <- 0 until vectorLen - 1)
      attrs(i) = new AttrNumeric("ft" + i)
    attrs(vectorLen - 1) = attrLabel

    new Arff(
      "lib.img_recog.Feature",
      attrs,
      Array.ofDim[Float](nVector, vectorLen))
  }

}

object Feature {
  /**
   * @param str	Options are described in pseudo-regex:\\
   * 	\"pixgray|pixhsv\d\d-\d\d-w?n?\" <- pix gray|hsv <size> <size> <weighted> <normalize>\\
   *    sift_[ri]-d-[pA][pR][pE]_\d-\d-\d-\d-\d-\d\d\d\d-_\d-\d-\d-\d.\d\d-\d\d-\d-\d-bw? <- Sift see [[SiftParser]]\\
   *    surf(-w)?(-n)?(-e3?)?(-r)?
   *    hog(-w)?(-p)?
   *    lpx08-32w?[cg](-r{32|128})?
   */
  def fromStr(str: String): Feature = {
    // Only the text before the first underscore selects a case; SIFT strings carry their
    // parameters after it, so the whole string goes to SiftParser. For every other case the text
    // after an underscore is ignored, and an unknown prefix throws a MatchError.
    str.split("_")(0) match {

      // The two sizes come first, then "-w" sets the weighted flag and "-n" the normalize flag;
      // the gray or HSV mix-in chooses the pixel source.
      case "pixgray16-16"	=> new PixWin(16, 16, false, false) with PixWinGray
      case "pixgray16-16-w"	=> new PixWin(16, 16, true, false) with PixWinGray
      case "pixgray16-16-n"	=> new PixWin(16, 16, false, true) with PixWinGray
      case "pixgray16-16-wn"	=> new PixWin(16, 16, true, true) with PixWinGray
      case "pixhsv16-16"	=> new PixWin(16, 16, false, false) with PixWinHsv
      case "pixhsv16-16-w"	=> new PixWin(16, 16, true, false) with PixWinHsv
      case "pixhsv16-16-n"	=> new PixWin(16, 16, false, true) with PixWinHsv
      case "pixhsv16-16-wn"	=> new PixWin(16, 16, true, true) with PixWinHsv
      
      case "pixgray32-32"	=> new PixWin(32, 32, false, false) with PixWinGray
      case "pixgray32-32-w"	=> new PixWin(32, 32, true, false) with PixWinGray
      case "pixgray32-32-n"	=> new PixWin(32, 32, false, true) with PixWinGray
      case "pixgray32-32-wn"	=> new PixWin(32, 32, true, true) with PixWinGray
      case "pixhsv32-32"	=> new PixWin(32, 32, false, false) with PixWinHsv
      case "pixhsv32-32-w"	=> new PixWin(32, 32, true, false) with PixWinHsv
      case "pixhsv32-32-n"	=> new PixWin(32, 32, false, true) with PixWinHsv
      case "pixhsv32-32-wn"	=> new PixWin(32, 32, true, true) with PixWinHsv
     
      case "pixgray64-64"	=> new PixWin(64, 64, false, false) with PixWinGray
      case "pixgray64-64-w"	=> new PixWin(64, 64, true, false) with PixWinGray
      case "pixgray64-64-n"	=> new PixWin(64, 64, false, true) with PixWinGray
      case "pixgray64-64-wn"	=> new PixWin(64, 64, true, true) with PixWinGray
      case "pixhsv64-64"	=> new PixWin(64, 64, false, false) with PixWinHsv
      case "pixhsv64-64-w"	=> new PixWin(64, 64, true, false) with PixWinHsv
      case "pixhsv64-64-n"	=> new PixWin(64, 64, false, true) with PixWinHsv
      case "pixhsv64-64-wn"	=> new PixWin(64, 64, true, true) with PixWinHsv

      case "sift"	=> SiftParser(str)
      // The flags follow the suffix letters in order: "e" sets the first, "e3" the first two, "w"
      // the third, "n" the fourth and "r" the fifth; "surf-e3wnr" sets all five.
      case "surf"		=> new SurfDesc(false, false, false, false, false)
      case "surf-w"		=> new SurfDesc(false, false, true, false, false)
      case "surf-n"		=> new SurfDesc(false, false, false, true, false)
      case "surf-wn"		=> new SurfDesc(false, false, true, true, false)
      case "surf-e"		=> new SurfDesc(true, false, false, false, false)
      case "surf-ew"	=> new SurfDesc(true, false, true, false, false)
      case "surf-en"	=> new SurfDesc(true, false, false, true, false)
      case "surf-ewn"	=> new SurfDesc(true, false, true, true, false)
      case "surf-e3"	=> new SurfDesc(true, true, false, false, false)
      case "surf-e3w"	=> new SurfDesc(true, true, true, false, false)
      case "surf-e3n"	=> new SurfDesc(true, true, false, true, false)
      case "surf-e3wn"	=> new SurfDesc(true, true, true, true, false)
      case "surf-r"		=> new SurfDesc(false, false, false, false, true)
      case "surf-wr"	=> new SurfDesc(false, false, true, false, true)
      case "surf-nr"	=> new SurfDesc(false, false, false, true, true)
      case "surf-wnr"	=> new SurfDesc(false, false, true, true, true)
      case "surf-er"	=> new SurfDesc(true, false, false, false, true)
      case "surf-ewr"	=> new SurfDesc(true, false, true, false, true)
      case "surf-enr"	=> new SurfDesc(true, false, false, true, true)
      case "surf-ewnr"	=> new SurfDesc(true, false, true, true, true)
      case "surf-e3r"	=> new SurfDesc(true, true, false, false, true)
      case "surf-e3wr"	=> new SurfDesc(true, true, true, false, true)
      case "surf-e3nr"	=> new SurfDesc(true, true, false, true, true)
      case "surf-e3wnr"	=> new SurfDesc(true, true, true, true, true)
      
      // Each "-hsl" form wraps a SurfDesc built with the same flags as its name without "-hsl".
      case "surf-w-hsl" => new SurfDescColor(new SurfDesc(false, false, true, false, false))
      case "surf-ew-hsl" => new SurfDescColor(new SurfDesc(true, false, true, false, false))
      
      case "surf-wr-hsl" => new SurfDescColor(new SurfDesc(false, false, true, false, true))
      case "surf-ewr-hsl" => new SurfDescColor(new SurfDesc(true, false, true, false, true))

      // "-w" sets the first argument; "-p" changes the second from 9 to 18 and the third from true
      // to false.
      case "hog"		=> new HistGrad(false, 9, true)
      case "hog-w"		=> new HistGrad(true, 9, true)
      case "hog-p"		=> new HistGrad(false, 18, false)
      case "hog-wp"		=> new HistGrad(true, 18, false)
      // "w" sets the first flag, "c" rather than "g" sets the second, and "-rN" passes Some(N);
      // the 32 is fixed in every form.
      case "lpx08-32g"		=> new Lpx08(false, false, 32, None)
      case "lpx08-32c"		=> new Lpx08(false, true, 32, None)
      case "lpx08-32g-r32"	=> new Lpx08(false, false, 32, Some(32))
      case "lpx08-32c-r32"	=> new Lpx08(false, true, 32, Some(32))
      case "lpx08-32wg"		=> new Lpx08(true, false, 32, None)
      case "lpx08-32wc"		=> new Lpx08(true, true, 32, None)
      case "lpx08-32wg-r32"	=> new Lpx08(true, false, 32, Some(32))
      case "lpx08-32wc-r32"	=> new Lpx08(true, true, 32, Some(32))

      case "lpx08-32wg-r128"	=> new Lpx08(true, false, 32, Some(128))
      case "lpx08-32wc-r128"	=> new Lpx08(true, true, 32, Some(128))
    }

  }
  
  /**
   * Compact patterns, with bracketed optional parts, followed by SiftParser's own format strings;
   * the pixel patterns name only the 16-16 sizes, while fromStr also accepts 32-32 and 64-64.
   */
  val strs = Array(
      "pixhsv16-16-[wn]",
      "pixgray16-16-[wn]",
      
      "surf-[e3wnr]",
      "surf-[e]w[r]-hsl",
      
      "hog-[wp]",
      
      "lpx08-32w[gc][-r{32|128}]") ++
        SiftParser.fmtStr

  /**
   * Spelled-out option strings: each non-SIFT entry equals one case in fromStr, and the "sift_"
   * entries are passed whole to SiftParser.
   */
  val strsExpanded = Array(
    
    "pixgray16-16",
    "pixgray16-16-w",
    "pixgray16-16-n",
    "pixgray16-16-wn",
    "pixhsv16-16",
    "pixhsv16-16-w",
    "pixhsv16-16-n",
    "pixhsv16-16-wn",
    
    "pixgray32-32",
    "pixgray32-32-w",
    "pixgray32-32-n",
    "pixgray32-32-wn",
    "pixhsv32-32",
    "pixhsv32-32-w",
    "pixhsv32-32-n",
    "pixhsv32-32-wn",
    
    "pixgray64-64",
    "pixgray64-64-w",
    "pixgray64-64-n",
    "pixgray64-64-wn",
    "pixhsv64-64",
    "pixhsv64-64-w",
    "pixhsv64-64-n",
    "pixhsv64-64-wn",
    
    "sift_r-hist-f-w",
    "sift_r-hist-f-o",
    "sift_r-hist-h-w",
    "sift_r-hist-h-o",
    "sift_i-hist-f-w",
    "sift_i-hist-f-o",
    "sift_i-hist-h-w",
    "sift_i-hist-h-o",
    "sift_r-surf-ARE-w",
    "sift_r-surf-ARE-o",
    "sift_r-surf-ARe-w",
    "sift_r-surf-ARe-o",
    "sift_r-surf-ArE-w",
    "sift_r-surf-ArE-o",
    "sift_r-surf-Are-w",
    "sift_r-surf-Are-o",
    "sift_r-surf-aRE-w",
    "sift_r-surf-aRE-o",
    "sift_r-surf-aRe-w",
    "sift_r-surf-aRe-o",
    "sift_r-surf-arE-w",
    "sift_r-surf-arE-o",
    "sift_r-surf-are-w",
    "sift_r-surf-are-o",
    "sift_i-surf-ARE-w",
    "sift_i-surf-ARE-o",
    "sift_i-surf-ARe-w",
    "sift_i-surf-ARe-o",
    "sift_i-surf-ArE-w",
    "sift_i-surf-ArE-o",
    "sift_i-surf-Are-w",
    "sift_i-surf-Are-o",
    "sift_i-surf-aRE-w",
    "sift_i-surf-aRE-o",
    "sift_i-surf-aRe-w",
    "sift_i-surf-aRe-o",
    "sift_i-surf-arE-w",
    "sift_i-surf-arE-o",
    "sift_i-surf-are-w",
    "sift_i-surf-are-o",
    
    "surf",
    "surf-w",
    "surf-n",
    "surf-wn",
    "surf-e",
    "surf-ew",
    "surf-en",
    "surf-ewn",
    "surf-e3",
    "surf-e3w",
    "surf-e3n",
    "surf-e3wn",
    "surf-r",
    "surf-wr",
    "surf-nr",
    "surf-wnr",
    "surf-er",
    "surf-ewr",
    "surf-enr",
    "surf-ewnr",
    "surf-e3r",
    "surf-e3wr",
    "surf-e3nr",
    "surf-e3wnr",
    
    "surf-w-hsl",
    "surf-ew-hsl",
    "surf-wr-hsl",
    "surf-ewr-hsl",
    
    "hog",
    "hog-w",
    "hog-p",
    "hog-wp",
    "lpx08-32g",
    "lpx08-32c",
    "lpx08-32g-r32",
    "lpx08-32c-r32",
    "lpx08-32wg",
    "lpx08-32wc",
    "lpx08-32wg-r32",
    "lpx08-32wc-r32",
    
    "lpx08-32wg-r128",
    "lpx08-32wc-r128")

}
