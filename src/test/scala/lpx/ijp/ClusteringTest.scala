/*
 * Tests for the clustering plug-ins and for the library rules beneath them: k-means, x-means,
 * bisecting k-means, the evolving tree, the genetic-algorithm world and the random number
 * generator. Small 8-bit images are built by img, with quad and halves as the common layouts. Most
 * tests hand one to IjRun.plugIn with an option string and then check label values at chosen
 * pixels. Images that an option picks by title, such as reference or label images, first go
 * through shown, which sets macro batch mode before showing them. Most label checks compare pixels
 * with one another rather than with fixed numbers.
 */
package lpx.ijp

import ij.ImagePlus
import ij.`macro`.Interpreter
import ij.process.{ByteProcessor, ColorProcessor, ImageProcessor}
import org.junit.Assert._
import org.junit.Test

import lpx.ijp.lib.cluster.{BisectKmeans, EvolvTreeUtil, Kmeans, Xmeans}
import lpx.ijp.lib.ga.{Ga, ObserverNop, World}
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.supl.Arff

/** the plug-ins of the clustering area, and the rules they rest on */
class ClusteringTest {
  /**
   * Fills a new ByteProcessor row by row with f(x, y). ByteProcessor.set keeps only the low 8
   * bits, so f should stay within 0..255.
   */
  private def img(title: String, w: Int, h: Int)(f: (Int, Int) => Int): ImagePlus = {
    val ip = new ByteProcessor(w, h)
    for (y <- 0 until h; x <- 0 until w) ip.set(x, y, f(x, y))
    new ImagePlus(title, ip)
  }
  /** an image that dialogs can choose */
  private def shown(imp: ImagePlus) = { Interpreter.batchMode = true; imp.show(); imp }
  /** four regions 10 20 / 30 40 */
  private def quad(title: String) = img(title, 40, 30)((x, y) => 10 * (1 + x / 20 + 2 * (y / 15)))
  /** left half 10, right half 200 */
  private def halves(title: String) = img(title, 20, 10)((x, _) => if (x < 10) 10 else 200)
  /** labels of a result of halves: one within each half, another across */
  private def assertHalves(ip: ImageProcessor): Unit = {
    // (0,0) and (9,9) are opposite corners of the left half, and (10,0) and (19,9) of the right
    // half. Equal labels within each half and different labels across show that the 20x10 image
    // was cut exactly at x = 10.
    assertEquals(ip.getf(0, 0), ip.getf(9, 9), 0f)
    assertEquals(ip.getf(10, 0), ip.getf(19, 9), 0f)
    assertNotEquals(ip.getf(0, 0), ip.getf(10, 0), 0f)
  }

  /**
   * quad has regions 10 | 20 over 30 | 40, meeting at x = 20 and y = 15. (19,5) and (20,5) sit on
   * either side of the 10/20 border, so both must take the reference value 7, while (5,5) inside a
   * region stays 0.
   */
  @Test def borderOrderPutsTheRefMeanOnBorders(): Unit = {
    shown(img("boRef", 40, 30)((_, _) => 7))
    val ip = IjRun.plugIn("LpxBorderOrder", quad("boLab"), "refimg=boRef").getProcessor
    assertEquals((7f, 7f, 0f), (ip.getf(19, 5), ip.getf(20, 5), ip.getf(5, 5)))
  }

  /**
   * Columns 0..4 and 15..19 both carry label 5 but are kept apart by a band of 0. Cutting by
   * 4-connectivity must keep one label from (0,0) to (4,9) and give the right part a different
   * label.
   */
  @Test def clustUtilCutsALabelByConnection(): Unit = {
    val src = img("cuLab", 20, 10)((x, _) => if (x < 5 || x >= 15) 5 else 0)
    val ip = IjRun.plugIn("LpxClustUtil", shown(src), "cumode=cutLabelByConn4 method=mean removesize=5 radius=5").getProcessor
    assertEquals(ip.getf(0, 0), ip.getf(4, 9), 0f)
    assertNotEquals(ip.getf(0, 0), ip.getf(19, 0), 0f)
  }

  @Test def dMeanShiftLabelsTwoValues(): Unit =
    assertHalves(IjRun.plugIn("LpxDMeanShift", halves("dms"), "radius=10").getProcessor)

  /**
   * Columns 0..9 hold 0, columns 10..19 hold 50 and columns 20..29 hold 200. The three distinct
   * values must be ranked 0, 1 and 2, checked on row 1 at x = 0, 10 and 29.
   */
  @Test def enumIntRanksTheValues(): Unit = {
    val src = img("ei", 30, 2)((x, _) => Array(0, 50, 200)(x / 10))
    val ip = IjRun.plugIn("LpxEnumInt", src, "combinestack").getProcessor
    assertEquals(Seq(0f, 1f, 2f), Seq(0, 10, 29).map(ip.getf(_, 1)))
  }

  /**
   * The label image has four regions, and the original image is 10 left of x = 20 and 200 right of
   * it. The border between the top-left and bottom-left regions therefore runs through the darkest
   * pixels.
   */
  @Test def fuseSegJoinsTheRegionsOfTheWeakestBorder(): Unit = {
    shown(img("fsOrg", 40, 30)((x, _) => if (x < 20) 10 else 200))
    val dst = IjRun.plugIn("LpxFuseSeg", quad("fsLab"),
      "distance=borderIntensityMean orgimg=fsOrg start=-1 stop=3 step=1 stklimit=1000")
    // the org image is an edge map: the weakest border (left) goes first
    val ip = dst.getStack.getProcessor(dst.getStackSize)
    // In the last slice the two left regions share a label, while the left, top-right and
    // bottom-right regions still carry three different labels.
    assertEquals(ip.getf(5, 5), ip.getf(5, 25), 0f)
    assertEquals(3, Seq(ip.getf(5, 5), ip.getf(30, 5), ip.getf(30, 25)).distinct.size)
  }

  /**
   * The intensity image is x itself, so a region's mean is the mean of its columns: columns 0..19
   * give 9.5 for the top-left region and columns 20..39 give 29.5 for the bottom-right region.
   */
  @Test def meanBySegAveragesEachRegion(): Unit = {
    shown(quad("mbLab"))
    val ip = IjRun.plugIn("LpxMeanBySeg", img("mbInt", 40, 30)((x, _) => x), "climg=mbLab").getProcessor
    assertEquals((9.5f, 29.5f), (ip.getf(0, 0), ip.getf(39, 29)))
  }

  @Test def meanShiftLabelsTwoValues(): Unit =
    assertHalves(IjRun.plugIn("LpxMeanShift", halves("ms"),
      "meanshiftmode=vectorIn2d radius=10 fuse=3 trials=-1").getProcessor)

  @Test def neiPixMergeMergesTwoRegions(): Unit =
    assertHalves(IjRun.plugIn("LpxNeiPixMerge", halves("npm"),
      "neipixmergemode=mergeByMean numclusterdraw=2 stepfold=2").getProcessor)

  @Test def roundVctGrowsRegionsWithinTheDistance(): Unit =
    assertHalves(IjRun.plugIn("LpxRoundVct", halves("rv"),
      "dimtype=xyScalar mergecriteria=dynMean dist=10").getProcessor)

  /**
   * The left half is pure red and the right half pure blue. The output must have two slices, and
   * the pair of values across them at a pixel must match within one colour and differ between the
   * two colours.
   */
  @Test def somMapsTwoColoursToTwoUnits(): Unit = {
    val cp = new ColorProcessor(20, 10)
    for (y <- 0 until 10; x <- 0 until 20) cp.set(x, y, if (x < 10) 0xff0000 else 0x0000ff)
    val dst = IjRun.plugIn("LpxSom", new ImagePlus("som", cp), "sommode=sampleXy_featureZ somx=3 somy=3 iter1=2 iter2=3")
    assertEquals(2, dst.getStackSize)
    val bmus = for (x <- Seq(0, 9, 10, 19)) yield (1 to 2).map(dst.getStack.getProcessor(_).getf(x, 5))
    assertEquals(bmus(0), bmus(1))
    assertEquals(bmus(2), bmus(3))
    assertNotEquals(bmus(0), bmus(2))
  }

  /**
   * Two 2x2 blocks of white dots, around (2,2) and (30,20), lie on black. With k=2 each block must
   * get one label, the two blocks must get different labels, and every dot label must be above 0.
   */
  @Test def spectralSeparatesTwoGroupsOfDots(): Unit = {
    val dots = Seq((2, 2), (3, 2), (2, 3), (3, 3), (30, 20), (31, 20), (30, 21), (31, 21))
    val src = img("dots", 40, 30)((x, y) => if (dots.contains((x, y))) 255 else 0)
    val ip = IjRun.plugIn("LpxSpectral", src, "mode=clusterFromDots maxnumdots=100 scale=5 " +
      "spectralalgorithm=njw k=2 kmeans=kmeans iter=4 diameter=-1 dstx=-1 dsty=-1 wantnum=0.5").getProcessor
    val labels = dots.map { case (x, y) => ip.getf(x, y) }
    assertEquals(1, labels.take(4).distinct.size)
    assertEquals(1, labels.drop(4).distinct.size)
    assertNotEquals(labels(0), labels(4), 0f)
    assertTrue(labels.forall(_ > 0))
  }

  @Test def kmeansSplitsTwoValues(): Unit =
    assertHalves(IjRun.plugIn("LpxKmeans", halves("km"), "kmeansmode=vectorIn2d_ method=kmeans k=2 iterfork=3").getProcessor)

  @Test def clusteringHandsOnToThePlugInNamed(): Unit = {
    val dst = IjRun.plugIn("Lpx_Clustering", halves("hub"), "modeclustering=roundVct__ dimtype=xyScalar mergecriteria=dynMean dist=10")
    assertTrue(dst.getTitle.contains("@rv@"))
    assertHalves(dst.getProcessor)
  }

  /**
   * For 100 vectors, k given as 10, 0.1 and -10 must each yield 10, and k = 0 must be refused with
   * IllegalArgumentException.
   */
  @Test def kmeansReadsKThreeWays(): Unit = {
    val vects = Array.fill(100)(Array(0f))
    assertEquals(Seq(10, 10, 10), Seq(10.0, 0.1, -10.0).map(Kmeans.calcK(_, vects)))
    try { Kmeans.calcK(0, vects); fail() } catch { case _: IllegalArgumentException => }
  }

  /**
   * Rotating [0, 1, 2] left by one gives [1, 2, 0]: slot i receives the element from slot i + 1,
   * and the last slot wraps round to the first.
   */
  @Test def islandsTakeTheMigrantsOfTheNextOne(): Unit =
    assertEquals(Seq(1, 2, 0), Ga.rotLeftCircArr(Array(0, 1, 2), 1).toSeq)

  /**
   * These arguments must make the constructor throw IllegalArgumentException; the test name ties
   * the refusal to a population that cannot be split evenly.
   */
  @Test def worldNeedsAnEvenSplitOfThePopulation(): Unit =
    try { new World(3, 10, 1, 1, "R", 1, 0, 0, 2, 0L, _ => null, ObserverNop); fail() }
    catch { case _: IllegalArgumentException => }

  /**
   * A seed of 0 must still give a generator whose two consecutive nextLong values differ.
   */
  @Test def zeroSeedStillGivesRandomNumbers(): Unit = {
    val rnd = RngBase(0L)
    assertNotEquals(rnd.nextLong, rnd.nextLong)
  }

  /**
   * This uses the same setup as the border test above but checks the image frame. (19,0) on the
   * top row lies next to the x = 20 border and (0,14) on the left column lies next to the y = 15
   * border, so both must also get 7.
   */
  @Test def borderOrderReachesTheImageEdge(): Unit = {
    shown(img("boRefEdge", 40, 30)((_, _) => 7))
    val ip = IjRun.plugIn("LpxBorderOrder", quad("boLabEdge"), "refimg=boRefEdge").getProcessor
    assertEquals((7f, 7f), (ip.getf(19, 0), ip.getf(0, 14)))
  }

  /**
   * The six points form three tight pairs. Asked for two clusters, both algorithms must return two
   * cluster entries in the second element of their result, not three.
   */
  @Test def bisectKmeansAndXmeansStopAtTheAskedTwoClusters(): Unit = {
    val vects = Array(Array(0f, 0f), Array(0.1f, 0f), Array(5f, 5f), Array(5.1f, 5f), Array(10f, 0f), Array(10.1f, 0.1f))
    assertEquals(2, new BisectKmeans(vects, RngBase(1)).proc(2)._2.length)
    assertEquals(2, new Xmeans(vects, RngBase(1)).proc(2, 2, true)._2.length)
  }

  @Test def xmeansKeepsAClusterWhoseSplitLeavesALoneSample(): Unit = {
    // groups of 4, 3 and 2 samples: a split of the last two leaves children with no variance
    val vects = Array(Array(0f, 0f), Array(0.2f, 0.1f), Array(0.1f, 0.3f), Array(0.3f, 0.2f),
      Array(9f, 9f), Array(9.2f, 9.1f), Array(9.1f, 9.3f), Array(20f, 0f), Array(20.1f, 0.1f))
    // The three groups lie far apart. x-means run as proc(2, 9) must end with three clusters,
    // keeping the two-point group whole instead of splitting it.
    assertEquals(3, new Xmeans(vects, RngBase(1)).proc(2, 9)._2.length)
  }

  @Test def evolvTreeSplitsALeafOnlyAtTheDivisionThreshold(): Unit = {
    // growThr keeps its default 0.05; 100000 best matches are never reached by 30 samples
    val vects = Array.tabulate(30)(i => Array(i % 3 * 5f, i % 5f))
    // The thirty vectors ((i % 3) * 5, i % 5) take 15 distinct values, two samples each. With the
    // division threshold at 100000 the tree must keep a single node.
    assertEquals(1, EvolvTreeUtil.parseArg("N - 100000 - - - - - - - - - 1").mkTree(Arff.vectors2oneClassArff(vects)).getNumNodes)
  }
}
