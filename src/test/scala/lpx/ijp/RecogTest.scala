/*
 * Runs the recognition and JNI command mains on 32x32 8-bit images of three kinds, written with
 * annotation files into a temporary directory. The mains either write files, which are loaded back
 * and checked, or print lines, which run captures through IjRun.stdout. A few tests call the vote
 * result and the SIFT histogram mode directly.
 */
package lpx.ijp

import java.io.File
import java.nio.file.Files

import ij.{IJ, ImagePlus}
import ij.process.FloatProcessor
import org.junit.Assert._
import org.junit.Test

import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.carta.jni._
import lpx.ijp.lib.img_recog._
import lpx.ijp.lib.supl.{Arff, DecForestUtil}

/** the programs of lib/img_recog and lib/carta/jni, on images of two or three kinds */
class RecogTest {
  /**
   * JUnit makes a new instance for each test, so each test gets its own directory.
   */
  private val dir = Files.createTempDirectory("recog").toString
  private def path(name: String) = new File(dir, name).getPath
  private def write(name: String, lines: String*): String = { UtilFile.lines2file(lines.toArray, path(name)); path(name) }
  /**
   * Returns what the main prints, one element per line.
   */
  private def run(main: Array[String] => Unit, args: String*): Seq[String] = IjRun.stdout(main(args.toArray)).linesIterator.toSeq
  // kind 0: dark with faint noise, kind 1: bright stripes, kind 2: a bright square on dark
  private def img(kind: Int, i: Int, ext: String = "tif"): String = {
    // The title and file name carry kind and index; i shifts the pattern, so images of one kind
    // differ.
    val imp = IJ.createImage(s"k$kind$i", "8-bit black", 32, 32, 1)
    val ip = imp.getProcessor
    for (y <- 0 until 32; x <- 0 until 32) ip.set(x, y, kind match {
      case 0 => (x * 7 + y * 3 + i) % 20
      case 1 => if ((y + i) % 4 < 2) 230 else 120
      case _ => if (x > 8 && x < 24 && y > 8 && y < 24) 250 else 10
    })
    val f = path(s"k$kind-$i.$ext")
    IJ.saveAs(imp, ext, f)
    f
  }

  @Test def recognitionPipelineFromAnnotationsToTheConfusionMatrix(): Unit = {
    // Three training images each of kinds 0 and 1; indexes 3 and 4 of both kinds become the four
    // test images.
    val train = write("train.ann", (for (k <- 0 to 1; i <- 0 until 3) yield s"${img(k, i)} : label $k"): _*)
    val tests = for (k <- 0 to 1; i <- 3 until 5) yield (img(k, i), k)
    val answer = write("answer.ann", tests.map { case (f, k) => s"$f : label $k" }: _*)
    val ft = "pixgray16-16"
    ArffMakerCmd.main(Array("f", "-", ft, "4", train, path("win.arff")))
    val win = Arff.loadFile(path("win.arff"))
    // 24 rows for the six training images, each with 16 x 16 pixel values plus the class.
    assertEquals((24, 16 * 16 + 1), (win.dataSize, win.attrsSize))
    ArffHistMakerCmd.main(Array("f", "0-1", ft, path("win.arff"), "20", train, path("hist.arff")))
    val hist = Arff.loadFile(path("hist.arff"))
    // One row per training image: 24 values plus the class.
    assertEquals((6, 24 + 1), (hist.dataSize, hist.attrsSize))
    assertEquals(1f, hist.valLines(0).take(24).sum, 1e-4f) // each row a histogram of the code words
    DecForestUtil.trainClassifier("E G f 20 - 1", hist).save(path("hist.forest"))
    val result = path("result.ann")
    RecogImgFilesByHistCmd.main(Array(ft, path("win.arff"), path("hist.forest"), "0", "20",
      write("tests.txt", tests.map(_._1): _*), "winner", result))
    val res = UtilFile.file2lines(result)
    // Each result line starts with the test file and the word labelp, in the order of the test
    // list.
    assertEquals(tests.map(_._1 + " : labelp"), res.toSeq.map(_.split(" ").take(3).mkString(" ")))
    assertTrue(run(ChkResultCmd.main, train, result, answer).mkString("\n").nonEmpty)
    // window forests: built from the windows, then more windows added to its leaf histograms
    Train.main(Array(ft, "E~G~f~5~-~2", "f 3 f 2 f", train, path("win.forest")))
    TrainAdd.main(Array(ft, "3", train, path("win.forest"), path("win2.forest")))
    assertTrue(new File(path("win2.forest")).length > 0)
    val forest = lpx.ijp.lib.supl.DecForestLoader(path("win2.forest")).asInstanceOf[lpx.ijp.lib.supl.DecForestForClassification]
    assertTrue(forest.isHistLeaf)
  }

  @Test def chkResultLeavesOutTestedFilesTheAnswerLacks(): Unit = {
    val out = run(ChkResultCmd.main, write("tr.ann", "a : label 0", "b : label 1"),
      write("res.ann", "t0 : labelp 0 0.9", "t1 : labelp 1 0.8", "t2 : labelp 1 0.7", "t3 : labelp 0 0.6"),
      write("ans.ann", "t0 : label 0", "t1 : label 1", "t3 : label 1"))
    // t2 has no answer and is left out; each row is a predicted label with its count first, each
    // column an answer label headed by its count, e.g. predicted 0 holds t0 (answer 0) and t3
    // (answer 1).
    assertEquals(Seq("     |    1    2 ", "   2 |    1    1 ", "   1 |    0    1 "), out.filter(_.contains("|")))
  }

  @Test def chkResultTakesLabelsThatDoNotStartAtZero(): Unit = {
    val out = run(ChkResultCmd.main, write("tr1.ann", "a : label 1", "b : label 2"),
      write("res1.ann", "t0 : labelp 1 0.9", "t1 : labelp 2 0.8", "t2 : labelp 2 0.7"),
      write("ans1.ann", "t0 : label 1", "t1 : label 2", "t2 : label 1"))
    // Labels 1 and 2 are read as given: answer 1 has two files and answer 2 one, and predicted 2
    // holds one file of each answer.
    assertEquals(Seq("1 2", "     |    2    1 ", "   1 |    1    0 ", "   2 |    1    1 "), out.filter(l => l == "1 2" || l.contains("|")))
  }

  @Test def votesResultTakesTheFirstOfTheMostVotes(): Unit = {
    val v = RecogImgFiles.VotesResult(Array(1f, 3f, 3f, 1f))
    // The votes sum to 8; indexes 1 and 2 tie at 3, and the first wins with 3/8 = 0.375.
    assertEquals((1, 0.375), (v.winner, v.winnerRatio))
    assertEquals("0.125 0.375 0.375 0.125", v.strProbs)
  }

  @Test def jniFeatureSetsAndImages(): Unit = {
    // Code 1000 names a feature set; 7 is unknown and maps to -1.
    assertEquals(Seq("1000 => 1000 => CARTA_FTS_SGF_NOSCALE", "7 => -1 => CARTA_FTS_NOT_EXTRACTED"),
      run(FeatureSet.main, "1000", "7"))
    val defines = run(FeatureSetForCHeader.main)
    assertTrue(defines.contains(defines.find(_.startsWith("#define CARTA_FTS_SGF_NOSCALE ")).get))
    assertTrue(defines.forall(_.matches("""#define CARTA_FTS_\w+ +\(-?\d+\)""")))
    val imp = IJ.createImage("a", "8-bit ramp", 4, 3, 1)
    IJ.saveAs(imp, "png", path("a.png"))
    val out = run(ImageWithFeaturesUtil.main, path("a.png"))
    // The 4-pixel ramp row reads 0, 64, 128, 192.
    assertEquals(Seq("width: 4", "height: 3", "00 64 128 192 "), out.take(3))
    assertTrue(out.contains("Set category to 1."))
    // The last pixel, 192, prints as -64, its value read as a signed byte.
    assertEquals(Seq("w: 4", "h: 3", "pixels.head: 0", "pixels.last: -64"), run(ImageWithFeaturesUtilJni.main, path("a.png")))
  }

  @Test def jniSessionMapsTheCategoriesAndClassifiesTheQueries(): Unit = {
    // Directories c0..c2 each get 0.png..2.png of their kind, moved there from the files img
    // wrote.
    val dirs = (0 to 2).map { k => new File(path(s"c$k")).mkdir(); (0 until 3).foreach(i => img(k, i, "png")); path(s"c$k") }
    for (k <- 0 to 2; i <- 0 until 3) new File(path(s"k$k-$i.png")).renameTo(new File(dirs(k), s"$i.png"))
    new File(path("q")).mkdir()
    new File(img(2, 5, "png")).renameTo(new File(path("q"), "q.png"))
    // The query directory is passed after the category directories.
    val out = run(SessionCmd.main, dirs :+ path("q"): _*)
    assertTrue(out.contains(" category1: 3 images"))
    assertTrue(out.contains(" ignore categories: 0 1"))
    val probs = out.find(_.startsWith("q.png: ")).get.drop(7).split(" ").map(_.toFloat)
    assertEquals(3, probs.size)
    // One probability per category.
    assertEquals(2, probs.indexOf(probs.max)) // the query is of the third kind
  }

  @Test(timeout = 20000) def siftHistogramOfAFlatOrOneEdgeWindowIsFiniteAndClamped(): Unit = {
    val mode = new SiftModeHist(SiftGridNormal, true)
    val (dx, dy, vct) = (new FloatProcessor(16, 16), new FloatProcessor(16, 16), new Array[Float](mode.numDimFromSq))
    // dxdyToVct's printing is captured so it stays out of the test output.
    IjRun.stdout(mode.dxdyToVct(dx, dy, vct))
    assertTrue(vct.forall(_ == 0f)) // a flat window has no gradient to vote
    for (y <- 0 until 4; x <- 0 until 4) dx.setf(x, y, 1f)
    IjRun.stdout(mode.dxdyToVct(dx, dy, vct))
    // an edge in one cell votes into two bins only: no unit sum fits under 0.2, so both stay clamped
    assertEquals(Seq(0.2f, 0.2f), vct.filter(_ > 0f).toSeq)
  }
}
