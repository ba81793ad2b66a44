/*
 * Runs the clustering, optimization and spectral command-line programs on small input made here: a
 * six-point, two-class ARFF and a six-slice blank stack. Programs that end the JVM run as child
 * java processes in the temporary directory; their output is read, and for some the exit code is
 * checked. The rest run in this JVM with stdout captured. Checks are on output text, line counts
 * and the files written.
 */
package lpx.ijp

import java.io.File
import java.nio.file.Files

import ij.{IJ, ImagePlus, ImageStack}
import ij.process.ByteProcessor
import org.junit.Assert._
import org.junit.Test

import lpx.ijp.lib.UtilFile
import lpx.ijp.plg.spectral.DotsToAffinity

/** the command-line programs of the clustering area, on input made here */
class ClusteringCmdTest {
  /**
   * Fresh temporary directory per test instance.
   */
  private val dir = Files.createTempDirectory("lpx-cluster").toFile
  private def f(name: String) = new File(dir, name).getPath
  /**
   * Writes the ARFF anew on each call: three points near (1, 1) of class p and three near (5, 5)
   * of class q.
   */
  private def arff: String = {
    UtilFile.lines2file(Array("@RELATION t", "@ATTRIBUTE a NUMERIC", "@ATTRIBUTE b NUMERIC",
      "@ATTRIBUTE class {p,q}", "@DATA", "1,1,p", "1.2,0.9,p", "0.8,1.1,p", "5,5,q", "5.2,4.9,q", "4.8,5.1,q"), f("a.arff"))
    f("a.arff")
  }
  private def out(proc: => Unit): String = IjRun.stdout(proc)
  /** for the programs that end the JVM: runs one in its own JVM, in dir */
  private def jvm(cls: String, args: String*): Process =
    // Uses the same class path, dir as working directory, and stderr merged into stdout so text()
    // reads both streams.
    new ProcessBuilder((Seq("java", "-cp", System.getProperty("java.class.path"), cls) ++ args): _*)
      .directory(dir).redirectErrorStream(true).start()
  /**
   * Reads the child's output up to its end, which comes once the child closes its output.
   */
  private def text(p: Process) = scala.io.Source.fromInputStream(p.getInputStream).mkString
  /**
   * Six blank 8x8 slices, as many as the ARFF has rows.
   */
  private def saveStack(name: String): String = {
    val ist = new ImageStack(8, 8)
    for (i <- 0 until 6) ist.addSlice(new ByteProcessor(8, 8))
    IJ.saveAsTiff(new ImagePlus("s", ist), f(name))
    f(name)
  }

  import lpx.ijp.lib.cluster._
  private val som = "R 3 3 2 2"

  @Test def blSomArff(): Unit = {
    assertTrue(out(BlSomArffCmd.main(Array(som, arff, f("som.arff")))).startsWith("meanErr: "))
    assertTrue(UtilFile.file2lines(f("som.arff")).contains("@DATA"))
  }

  @Test def blSomBench(): Unit = assertTrue(out(BlSomBenchCmd.main(Array(som, "1", "1", arff))).contains("meanErr: "))

  @Test def blSomVecToBmuAndItsPictures(): Unit = {
    BlSomSaveVecToBmuEachIter.main(Array(som, arff, f("bmu")))
    // Five files must be written in bmu.
    assertEquals(5, new File(f("bmu")).list.length)
    // The 0004 file holds six lines, as many as the ARFF rows.
    assertEquals(6, UtilFile.file2lines(f("bmu/0004.tsv")).length)
    BlSomVisualizeFromVecToBmu.main(Array(f("bmu/0004.tsv"), saveStack("stk.tif"), f("vis.tif")))
    assertNotNull(IJ.openImage(f("vis.tif")))
    BlSomVisualizeFromVecToBmuBatch.main(Array(f("bmu"), f("stk.tif"), f("visdir")))
    // The batch makes one picture per file in bmu, five in all.
    assertEquals(5, new File(f("visdir")).list.length)
  }

  private val et = "R - - - - - - - - - - - 1"
  @Test def evolvTree(): Unit = {
    assertTrue(out(EvolvTreeCmd.main(Array(et, arff, f("et.arff")))).contains("meanErrTree: "))
    assertTrue(new File(f("et.arff")).exists)
  }
  @Test def evolvTreeBench(): Unit = assertTrue(out(EvolvTreeBenchCmd.main(Array(et, "1", "1", arff))).contains("meanErrTree: "))

  @Test def orthoForest(): Unit = {
    assertTrue(out(OrthoForestCmd.main(Array("3 sq - t", arff, f("of.arff")))).contains("meanErr: "))
    assertTrue(new File(f("of.arff")).exists)
  }
  @Test def orthoForestBench(): Unit = assertTrue(out(OrthoForestBenchCmd.main(Array("3 sq - t", "1", "1", arff))).contains("meanErr: "))

  /**
   * The range 20:40:20 gives runs of 20 and 40 points, each printing its size and 2 dimensions.
   */
  @Test def benchBySynthetic(): Unit = assertEquals("nPts: 20 nDim: 2\nnPts: 40 nDim: 2\n",
    out(BenchBySyntheticCmd.main(Array("1", "3", "10", "20:40:20", "2", "@test", "1"))))

  @Test def vectorQuantizerArff(): Unit = {
    assertTrue(out(VectorQuantizerArffCmd.main(Array("N k k 2 3", arff, f("vq.arff")))).startsWith("numOfPrototypes: 2"))
    // After @DATA come 2 rows, one per prototype reported.
    assertEquals(2, UtilFile.file2lines(f("vq.arff")).dropWhile(_ != "@DATA").length - 1)
  }
  @Test def vectorQuantizerArffBench(): Unit =
    assertTrue(out(VectorQuantizerArffBenchCmd.main(Array("N k k 2 3", "1", arff))).contains("meanErr: "))

  /**
   * The built-in example's tree must cost 12.0.
   */
  @Test def minSpanTree(): Unit = assertTrue(out(MinSpanTree.main(Array())).contains("cost: 12.0"))

  @Test def wardBaseball(): Unit = {
    val p = jvm("lpx.ijp.lib.cluster.WardTestBaseball")
    assertTrue(text(p).contains("0 1 786.5"))
    assertTrue(new File(f("OUT.tif")).exists)
  }

  @Test def gaFloyd(): Unit = {
    val p = jvm("lpx.ijp.lib.ga.ExampleFloyd", "2", "20", "5", "1", "10", "f")
    assertTrue(text(p).linesIterator.exists(_.startsWith("end: ")))
  }

  @Test def gaAcosStopsWhenItsFileGoes(): Unit = {
    val p = jvm("lpx.ijp.lib.ga.GeneAcosCmd")
    val lines = scala.io.Source.fromInputStream(p.getInputStream).getLines
    // The second word of the first line names the file whose deletion stops the program.
    val file = new File(lines.next.split(" ")(1))
    // a line a step: gen, best, average, x, y; it stops at the first step that misses the file
    assertEquals(5, lines.next.split(" ").length)
    file.delete()
    // Draining the rest, at most one more line may follow before the child ends.
    assertTrue(lines.size <= 1)
    // The child exits with 0.
    assertEquals(0, p.waitFor)
  }

  import lpx.ijp.lib.pso
  private val psoArg = "c 20 10 - - - - - f 10 f"
  /**
   * Floyd run with psoArg prints two lines.
   */
  @Test def psoFloyd(): Unit = assertEquals(2, out(pso.ExampleFloyd.main(Array(psoArg))).split("[\n\r]").length)
  /**
   * The second line begins with 20, the value after c in psoArg.
   */
  @Test def psoFoxhole(): Unit = assertEquals("20", out(pso.ExampleFoxhole.main(Array(psoArg, "1"))).split("\n")(1).split(" ")(0))
  @Test def psoFoxholeMean(): Unit =
    // Twenty lines of output are expected.
    assertEquals(20, out(pso.ExampleFoxholeMeanCmd.main(Array("c 20 10 - - - - - f 1 f", "2"))).split("\n").length)
  @Test def foxholePlot(): Unit = assertTrue(out(pso.ExampleFoxholePlotCmd.main(Array("10"))).startsWith("-5.0 -5.0 "))
  @Test def cmaEsFloyd(): Unit = assertTrue(out(pso.ExampleFloydCmaEs.main(Array("1000", "-"))).contains("best vector: "))
  @Test def cmaEsFoxhole(): Unit = assertTrue(out(pso.ExampleFoxholeCmaEsCmd.main(Array("1000", "-"))).contains("best vector: "))

  @Test def spectral(): Unit = {
    val ip = new ByteProcessor(20, 20)
    // Two clusters of three dots: one near (2, 2) and one near (15, 15).
    for ((x, y) <- Seq((2, 2), (3, 2), (2, 3), (15, 15), (16, 15), (15, 16))) ip.set(x, y, 255)
    IJ.saveAsTiff(new ImagePlus("aff", new DotsToAffinity(100, 3).procSliToSli(ip)), f("aff.tif"))
    val lines = out(plg.spectral.SpectralTestCmd.main(Array(f("aff.tif"), "NJW", "2", "text"))).trim.split("\n")
    // Six output lines, as many as the dots, each with two values.
    assertEquals(Seq(6, 2), Seq(lines.length, lines(0).trim.split(" ").length))
  }

  @Test def psoFoxholeMeanEndsWhenTheReportStepPassesTheLastIteration(): Unit =
    // The same program, with 25 in place of 20 and 10 in place of 1, must print 25 lines.
    assertEquals(25, out(pso.ExampleFoxholeMeanCmd.main(Array("c 25 10 - - - - - f 10 f", "1"))).split("\n").length)
}
