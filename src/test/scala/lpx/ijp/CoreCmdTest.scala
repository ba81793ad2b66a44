/*
 * Shared helpers for the command-line tests, and tests for the numeric programs of the core
 * library: bootstrap sampling, geometry, splines, LMedS and linear regression fits, medians,
 * number ranges and random numbers. CoreCmd captures stdout as lines, parses numbers, writes
 * temporary text and TIFF files, clears OUT* files and runs a class in a child JVM with the test's
 * class path. Several tests rebuild the expected numbers by drawing from RngBase with the seed the
 * program uses, so they depend on both sides drawing in the same order.
 */
package lpx.ijp

import java.io.File
import java.nio.file.Files

import ij.{IJ, ImagePlus}
import lpx.ijp.lib._
import lpx.ijp.lib.rng.{HyperSphereTestCmd, RngBase, RngBaseBenchCmd}
import org.junit.Assert._
import org.junit.Test

/** for the tests of the command-line programs */
object CoreCmd {
  /**
   * Empty lines are kept, so an index such as out(0) counts blank lines too.
   */
  def lines(proc: => Unit): Array[String] = IjRun.stdout(proc).linesIterator.toArray
  /**
   * Splits on runs of blanks and slashes, so "1/2 3" gives 1, 2, 3; a blank line gives "" and
   * throws NumberFormatException.
   */
  def nums(line: String): Array[Double] = line.trim.split("[\\s/]+").map(_.toDouble)
  def tmpDir(): File = Files.createTempDirectory("lpx").toFile
  def tmpFile(ext: String): File = File.createTempFile("lpx", ext)
  /**
   * Joins lines with \n and adds no trailing newline. Returns the path so the call can sit in an
   * argument list.
   */
  def write(f: File, lines: String*): String = { Files.write(f.toPath, lines.mkString("\n").getBytes); f.getPath }
  def tif(imp: ImagePlus, f: File): String = { IJ.saveAsTiff(imp, f.getPath); f.getPath }

  /** runs body, whose program writes OUT* files into the working directory, and removes them afterwards */
  def cleaning(body: => Unit): Unit =
    // The finally clause still removes every OUT* file in the working directory when body throws.
    try body finally new File(".").listFiles.filter(_.getName.startsWith("OUT")).foreach(_.delete)

  /** runs the program in a child JVM in dir: (exit status, stdout, stderr) */
  def child(dir: File, cls: String, args: String*): (Int, String, String) = childReading(dir, None, cls, args: _*)

  /** child, its standard input read from the file stdin when one is given */
  def childReading(dir: File, stdin: Option[File], cls: String, args: String*): (Int, String, String) = {
    // The child uses the running JVM's java binary and class path, so it sees the same classes as
    // the test.
    val java = new File(System.getProperty("java.home"), "bin/java").getPath
    val (out, err) = (new File(dir, "stdout.txt"), new File(dir, "stderr.txt"))
    // stdout and stderr go to files in dir, which each child run in the same dir overwrites.
    val pb = new ProcessBuilder((Seq(java, "-cp", System.getProperty("java.class.path"), cls) ++ args): _*)
      .directory(dir).redirectOutput(out).redirectError(err)
    stdin.foreach(pb.redirectInput)
    val p = pb.start()
    // The outputs are read only after waitFor returns, when the child has exited and the files are
    // complete.
    val rc = p.waitFor
    (rc, new String(Files.readAllBytes(out.toPath)), new String(Files.readAllBytes(err.toPath)))
  }
}

import CoreCmd._

class CoreCmdTest {
  /**
   * This is the tolerance for the double comparisons in this class.
   */
  private val eps = 1e-9

  /**
   * Drawing 20 indices from RngBase(3) rebuilds the program's selection. The non-selected line
   * lists the complement in ascending order.
   */
  @Test def bootstrapDrawsWithReplacementFromTheSeed(): Unit = {
    val out = lines { BootstrapTestCmd0.main(Array("20", "3")) }
    val rnd = RngBase(3)
    val sel = Array.fill(20)(rnd.nextInt(20))
    assertEquals("selIdxs: " + sel.mkString(" "), out(0))
    assertEquals("nonSelIdxs: " + (0 until 20).filterNot(sel.contains).mkString(" "), out(1))
  }

  @Test def bootstrapOfAnArffLeavesTheRowsNotDrawnAsTheRest(): Unit = {
    val rows = Seq("1.0,p", "2.0,q", "3.0,p", "4.0,q")
    val f = write(tmpFile(".arff"), Seq("@RELATION r", "@ATTRIBUTE a NUMERIC", "@ATTRIBUTE c {p,q}", "@DATA") ++ rows: _*)
    // Splitting on the iteration markers leaves a leading header chunk, so two iterations give 3
    // pieces and the loop skips the first. Each sample has 4 rows, and the rest must be exactly
    // the rows not drawn, in file order.
    val out = IjRun.stdout { BootstrapTestCmd1.main(Array("2", f)) }.replace("@DATA\n", "").split("--- iter \\d/2 ---\n")
    assertEquals(3, out.length)
    for (it <- out.tail) {
      val Array(sel, rest) = it.split("\n?(sample|rest): \\d+\n").tail.map(_.linesIterator.toSeq)
      assertEquals(4, sel.length)
      assertEquals(rows.filterNot(sel.contains), rest)
    }
  }

  /**
   * A row is left out of n draws with replacement with chance (1 - 1/n)^n, which tends to 1/e, so
   * the drawn share tends to about 0.632; the two printed shares must add up to 1.
   */
  @Test def bootstrapLeavesAboutAThird(): Unit = {
    val Array(sel, rest) = """[\d.]+""".r.findAllIn(lines { BootstrapTestCmd2.main(Array("20000")) }.head).map(_.toDouble).toArray
    assertEquals(1 - 1 / math.E, sel, 0.02)
    assertEquals(1.0, sel + rest, 1e-6)
  }

  @Test def geomParallelnessAndAlignFactors(): Unit = {
    val out = lines { Geom.main(Array("80", "100", "260")) }.map(nums)
    val c10 = math.cos(math.toRadians(10))
    // 260 is 80 + 180, so as an axis it counts as 80. The expected length is the mean resultant |2
    // u(80) + u(100)| / 3, and every output line must repeat it with the same three factors after
    // it.
    val mag = math.hypot(2 * math.cos(math.toRadians(80)) + math.cos(math.toRadians(100)),
      2 * math.sin(math.toRadians(80)) + math.sin(math.toRadians(100))) / 3
    for (l <- out) {
      assertEquals(mag, l(1), eps)
      assertArrayEquals(Array(c10, c10 - math.sin(math.toRadians(10)), 2.0 / 3), l.drop(2), eps)
    }
  }

  @Test def convexHullHoldsEveryPoint(): Unit = {
    val out = lines { GeomGetConvexHullTestCmd.main(Array("200", "1")) }
    val rnd = RngBase()
    val pts = Array.fill(200)((rnd.nextInt(100), rnd.nextInt(100)))
    // The points are rebuilt from the default-seeded RngBase as 200 pairs in 0..99, and the second
    // output line lists the hull vertices as (x y).
    val hull = """\((\d+) (\d+)\)""".r.findAllMatchIn(out(1)).map(m => (m.group(1).toInt, m.group(2).toInt)).toArray
    assertTrue(hull.length >= 3 && hull.forall(pts.contains))
    def cross(a: (Int, Int), b: (Int, Int), p: (Int, Int)) = (b._1 - a._1) * (p._2 - a._2) - (b._2 - a._2) * (p._1 - a._1)
    val edges = hull.zip(hull.tail :+ hull.head)
    // The winding sign comes from the first two edges. Every point must then lie on the inner side
    // of each edge or on it, which cross >= 0 allows.
    val sign = math.signum(cross(edges(0)._1, edges(0)._2, edges(1)._2))
    for ((a, b) <- edges; p <- pts) assertTrue(s"$p outside $a-$b", sign * cross(a, b, p) >= 0)
  }

  /**
   * 101 samples at step 0.04 from x = 1 put the knots x = 1..5 at samples 0, 25, 50, 75 and 100,
   * where the curve must hit 0, 1, 3, 2 and 0.
   */
  @Test def splinePassesTheKnots(): Unit = {
    val out = lines { InterpolateSplineTestCmd.main(Array()) }.map(nums)
    assertEquals(101, out.length)
    for ((i, x) <- Seq(0 -> 0.0, 25 -> 1.0, 50 -> 3.0, 75 -> 2.0, 100 -> 0.0)) {
      assertEquals(1 + i * 0.04, out(i)(0), eps)
      assertEquals(x, out(i)(1), 1e-6)
    }
  }

  /**
   * Five of seven values are 2, so the least-median fit of a constant must give 2 and ignore 9 and
   * 100.
   */
  @Test def lmedsConstantIgnoresOutliers(): Unit = {
    val f = write(tmpFile(".txt"), "2", "2", "9", "2", "2", "100", "2")
    assertEquals("y = 2.0", lines { LMedSConstantCmd.main(Array("20", "1", f)) }.head)
  }

  /**
   * Four of the six rows are (1, 2), separated by a blank or a tab.
   */
  @Test def lmedsConstantVectorIgnoresOutliers(): Unit = {
    val f = write(tmpFile(".txt"), "1 2", "1\t2", "50 50", "1 2", "-7 3", "1 2")
    assertEquals("y = (1.0,2.0)", lines { LMedSConstantVectorCmd.main(Array("20", "1", f)) }.head)
  }

  @Test def lmedsGaussFitsTheNormalQuantiles(): Unit = {
    // the program draws the same normal numbers, so the Q-Q points lie on y = 3 + 2 x
    val rnd = RngBase()
    // Thirty draws with mean 3 and standard deviation 2 come from the default seed.
    val f = write(tmpFile(".txt"), Array.fill(30)((3 + 2 * rnd.nextGaussian).toString): _*)
    val out = lines { LMedSGaussFuncCmd.main(Array("10", f)) }
    // The fit must give mean 3, and the numbers 2 and 4 on the second line match a deviation of 2
    // and its square.
    assertEquals(3.0, out(0).stripPrefix("mean: ").toDouble, 1e-6)
    assertArrayEquals(Array(2.0, 4.0), """[\d.]+""".r.findAllIn(out(1)).map(_.toDouble).toArray, 1e-6)
  }

  /**
   * Six of the eight points lie on y = 2x + 1, while (4,100) and (6,-40) are outliers.
   */
  @Test def lmedsLineIgnoresOutliers(): Unit = {
    val f = write(tmpFile(".txt"), "0 1", "1 3", "2 5", "3 7", "4 100", "5 11", "6 -40", "7 15")
    assertEquals("y = 2.0 * x + 1.0", lines { LMedSLinearFuncCmd.main(Array("30", "xy", f)) }.head)
  }

  @Test def linRegrFitsThreeWays(): Unit = {
    val f = write(tmpFile(".tsv"), "# x y", "0 0", "1 0", "2 1", "3 5", "4 5")
    val out = lines { LinRegr.main(Array(f)) }.map(nums)
    val rmaSlope = math.sqrt(26.8 / 10)
    for ((l, x) <- out.zipWithIndex)
      // The means are x 2 and y 2.2, with Sxx 10, Sxy 15 and Syy 26.8. Each line is x, y, the
      // least-squares fit 1.5x - 0.8, the reduced major axis through the means with slope
      // √(Syy/Sxx), and a fifth fit 1.25x.
      assertArrayEquals(Array(x, l(1), 1.5 * x - 0.8, 2.2 + rmaSlope * (x - 2), 1.25 * x), l, 1e-9)
  }

  @Test def linRegrPassingBablokShiftsTheMedianPastSlopesBelowMinusOne(): Unit = {
    // slopes -2, 0.5, 0.5, 4/3, 3, 3: one below -1 moves the median one place up, to 4/3
    val f = write(tmpFile(".tsv"), "0 0", "1 3", "2 1", "3 4")
    assertArrayEquals(Array(0, 4.0 / 3, 8.0 / 3, 4), lines { LinRegr.main(Array(f)) }.map(nums(_)(4)), 1e-9)
  }

  /**
   * Index 50 of 101 sorted ints drawn from RngBase(101) is the median. Each method prints it last
   * on its line after the first line.
   */
  @Test def medianBySortAndModifindAgree(): Unit = {
    val out = lines { Median.main(Array("101", "3")) }
    val rnd = RngBase(101)
    val med = Array.fill(101)(rnd.nextInt).sorted.apply(50)
    assertEquals(Seq(med, med), out.drop(1).map(_.split(", ").last.toInt).toSeq)
  }

  /**
   * The 3x4 nested loop must stop after the pair (2, 2): every pair before it prints and none
   * after.
   */
  @Test def breakableLeavesBothLoops(): Unit =
    assertEquals("0 0,0 1,0 2,0 3,1 0,1 1,1 2,1 3,2 0,2 1,2 2", lines { UtilBreakableTest.main(Array()) }.mkString(","))

  /**
   * 0:1:0.25 yields five doubles. The ints 0 0 1 1 1 are consistent with rounding each value, with
   * 0.5 going to 1.
   */
  @Test def numRangePrintsItsNumbers(): Unit =
    assertEquals(Seq("NumRange(0.0:1.0:0.25)", "givenStr: 0:1:0.25", "-- iterateDouble --", "0.0", "0.25", "0.5", "0.75",
      "1.0", "-- iterateInt --", "0", "0", "1", "1", "1", "-- getArrDouble --", "0.0 0.25 0.5 0.75 1.0",
      "-- getArrInt --", "0 0 1 1 1"), lines { UtilNumRangeTest.main(Array("0:1:0.25")) }.toSeq)

  /**
   * Ranges are separated by commas. 1:2 counts 1, 2 without a step, and 5:3:-1 counts down.
   */
  @Test def numRangesEachPrinted(): Unit = {
    val out = lines { UtilNumRangeMultiTest.main(Array("1:2,5:3:-1")) }
    assertEquals(Seq("givenStr: 1:2", "givenStr: 5:3:-1"), out.filter(_.startsWith("givenStr")).toSeq)
    assertEquals(Seq("1.0 2.0", "1 2", "5.0 4.0 3.0", "5 4 3"), out.filter(_.matches("[\\d.]+( [\\d.]+)+")).toSeq)
  }

  @Test def printsTheNumberOfProcessors(): Unit =
    assertEquals(Util.numProcessors.toString, lines { UtilPrintRequestedNumProcessors.main(Array()) }.mkString)

  /**
   * Fifty vectors in 4 dimensions must have unit length. A negative component shows the directions
   * are not confined to one orthant.
   */
  @Test def hyperSphereSurfaceVectorsHaveUnitLength(): Unit = {
    val out = lines { HyperSphereTestCmd.main(Array("s", "4", "50")) }.map(nums)
    assertEquals(50, out.length)
    for (v <- out) assertEquals(1.0, math.sqrt(v.map(x => x * x).sum), 1e-9)
    assertTrue(out.exists(_.exists(_ < 0)))
  }

  /**
   * The first line holds a total, followed by one line per bin 0..9 with its count. 2000 draws
   * give about 200 per bin, so 120..280 is a wide band, and the total must equal the sum of index
   * times count.
   */
  @Test def rngBenchCountsEachBin(): Unit = {
    val out = lines { RngBaseBenchCmd.main(Array("kiss99", "1", "2000")) }.map(nums)
    val counts = out.tail.map(_(1))
    assertEquals((0 until 10).map(_.toDouble), out.tail.map(_(0)).toSeq)
    assertEquals(2000.0, counts.sum, 0)
    assertEquals(out(0)(0), counts.zipWithIndex.map { case (n, i) => n * i }.sum, 0)
    assertTrue(counts.forall(n => n > 120 && n < 280))
  }

  /**
   * Two blanks, or a tab followed by a blank, must still split a line into two columns.
   */
  @Test def lmedsLineSplitsTheColumnsAtRunsOfBlanks(): Unit = {
    val f = write(tmpFile(".txt"), "0  1", "1\t 3", "2 5", "3 7", "4 100", "5 11", "6 -40", "7 15")
    assertEquals("y = 2.0 * x + 1.0", lines { LMedSLinearFuncCmd.main(Array("30", "xy", f)) }.head)
  }
}
