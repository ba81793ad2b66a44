package lpx.ijp

import java.io.File

import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.supl._
import org.junit.Assert._
import org.junit.Test

import CoreCmd._

/** the command-line programs that build, save, combine, code and rate decision forests */
class SuplForestBuildCmdTest {
  import SuplTest.{saved, twoClasses}
  private def arff(ls: String*): String = { val f = tmpFile(".arff"); f.deleteOnExit(); write(f, ls: _*) }
  /** five copies each of (0, 0) and (5, 5), one class */
  private def twoPoints: String =
    arff(Seq("@RELATION d", "@ATTRIBUTE a NUMERIC", "@ATTRIBUTE b NUMERIC", "@ATTRIBUTE c {x}", "@DATA") ++
      Seq.fill(5)(Seq("0,0,x", "5,5,x")).flatten: _*)
  private def read(f: String): Array[String] = UtilFile.file2lines(f)
  private def out(f: File): String = { f.deleteOnExit(); f.getPath }
  /** rows of (label, codes): with pure leaves no tree gives a lo row and a hi row the same code */
  private def assertTreesSplitTheClasses(rows: Seq[(String, Seq[Double])]): Unit =
    for (j <- rows.head._2.indices) {
      val Seq(lo, hi) = Seq("lo", "hi").map(c => rows.filter(_._1 == c).map(_._2(j)).toSet)
      assertTrue(s"tree $j", lo.nonEmpty && hi.nonEmpty && (lo intersect hi).isEmpty)
    }
  private def stat(ls: Seq[String], key: String): Double = ls.find(_.startsWith(key + ": ")).get.drop(key.length + 2).toDouble

  @Test def convToHistLeafGivesEachLeafItsLabelWithCountOne(): Unit = {
    val (src, dst) = (saved("E G t 5 - 1", twoClasses()), out(tmpFile(".df")))
    DecForestConvToHistLeaf.main(Array(src, dst))
    assertEquals(read(src).map(_.replaceAll("^l (\\d+)$", "lh $1 1")).toSeq, read(dst).toSeq)
  }

  @Test def accumulateHistLeafCountsEveryRowOnceInEachTree(): Unit = {
    val (src, dst) = (twoClasses(), out(tmpFile(".df")))
    DecForestAccumulateHistLeaf.main(Array(saved("E G f 5 - 1", src), src, dst))
    val trees = read(dst).mkString("\n").split("endTree").init.map(_.linesIterator.filter(_.startsWith("lh ")).toSeq)
    assertEquals(5, trees.length)
    // pure leaves: one (label, count) pair each, the count one more than the rows reaching it
    for (t <- trees) assertEquals(20 + t.length, t.map(_.split(" ")).map { case Array(_, _, n) => n.toInt }.sum)
  }

  @Test def binCodeFromFileWritesOneCodeColumnPerTreeAndTheLabel(): Unit = {
    val src = twoClasses()
    val a = Arff.loadFile(arff(lines { DecForestBinCodeFromFile.main(Array(saved("E G f 3 - 1", src), "t", src)) }: _*))
    assertEquals(Seq("0", "1", "2", "class"), a.attrs.map(_.name).toSeq)
    assertEquals(Arff.loadFile(src).valLines.map(_.last).toSeq, a.valLines.map(_.last).toSeq)
    assertTreesSplitTheClasses(a.valLines.map(v => (a.attrs.last.toFld(v.last), v.init.map(_.toDouble).toSeq)))
  }

  @Test def buildAndBinCodePrintsTheCodesOfEveryRowAsCsv(): Unit = {
    val ls = lines { DecForestBuildAndBinCode.main(Array("E G f 3 - 1", twoClasses(), "csv")) }
    assertEquals("#id,labelId,label,0,1,2", ls.head)
    val rows = ls.tail.map(_.split(","))
    assertEquals((0 until 20).map(i => Seq(i.toString, (i % 2).toString, if (i % 2 == 0) "lo" else "hi")), rows.map(_.take(3).toSeq).toSeq)
    assertTreesSplitTheClasses(rows.map(r => (r(2), r.drop(3).map(_.toDouble).toSeq)))
  }

  @Test def buildAndScalePutsTheTwoClassesOnOppositeSides(): Unit = {
    val (src, dst) = (twoClasses(), out(tmpFile(".arff")))
    DecForestBuildAndScale.main(Array("E G f 10 - 1", src, "-", "1", "colt", "arff", "t", src, dst))
    val a = Arff.loadFile(dst)
    assertEquals(Seq("dim0", "class"), a.attrs.map(_.name).toSeq)
    val side = a.valLines.map(v => (v.last, math.signum(v(0)))).distinct.sortBy(_._1)
    assertEquals(2, side.length)
    assertEquals(0f, side(0)._2 + side(1)._2, 0f)
  }

  @Test def clusteringWritesAPrototypePerLeafAndFindsTheTwoPoints(): Unit = {
    val dst = out(tmpFile(".arff"))
    val ls = lines { DecForestClusteringCmd.main(Array("E G t 5 - 1", twoPoints, dst)) }
    val a = Arff.loadFile(dst)
    assertEquals(stat(ls, "numTotalLeaves"), a.dataSize.toDouble, 0)
    assertEquals(a.dataSize / 5.0, stat(ls, "numMeanLeavesPerTree"), 1e-9)
    assertEquals(2.0, stat(ls, "numEmpiricalPrototypes"), 0)
    assertEquals((0 until 5).map("tree" + _), a.attrs.last.asInstanceOf[AttrNominal].cases.toSeq)
    for (v <- a.valLines) assertTrue(v.init.forall(x => x >= 0 && x <= 5))
  }

  @Test def clusteringBenchTimesEachStepOfEveryFile(): Unit = {
    val f = twoPoints
    val ls = lines { DecForestClusteringBenchCmd.main(Array("E G t 5 - 1", "2", "1", f)) }
    assertEquals(f, ls.head)
    assertEquals(Seq("train", "empiricalPrototypes", "meanErr"), ls.filter(_.contains(" time: ")).map(_.split(" ")(0)).toSeq)
    assertEquals(stat(ls, "numTotalLeaves") / 5, stat(ls, "numMeanLeavesPerTree"), 1e-9)
    assertEquals(2.0, stat(ls, "numEmpiricalPrototypes"), 0)
  }

  @Test def combinerJoinsTheTreesOfTheGivenForests(): Unit = {
    val (src, dst) = (twoClasses(), out(tmpFile(".df")))
    val (a, b) = (saved("E G t 4 - 1", src), saved("E G t 3 - 1", src))
    DecForestCombiner.main(Array(dst, a, b))
    assertEquals(7, DecForestLoader(dst).numTrees)
    def body(f: String) = read(f).tail.filterNot(_.matches("(end)?[tT]ree .*")).toSeq
    assertEquals(body(a) ++ body(b), body(dst))
  }

  @Test def confusionMatrixTabulatesTheOutOfBagVotes(): Unit = {
    val f = twoClasses()
    val ls = lines { DecForestConfusionMatrix.main(Array("E G t 30 - 1", f)) }
    assertEquals(f, ls.head)
    assertTrue(ls.contains("     |   10   10 "))
    val acc = ls.find(_.startsWith("accuracy:")).get.split("\t")
    assertTrue(acc.mkString(" "), acc(2).endsWith("/20") && acc(2).takeWhile(_ != '/').toInt >= 18)
  }

  @Test def confusionMatrixWithReducedSamplesStepsTheSampleCountDown(): Unit = {
    val ls = lines { DecForestConfusionMatrixWithReducedSamples.main(Array("E G t 10 - 1", "-7", twoClasses())) }
    assertEquals(Seq("20", "13", "6"), ls.filter(_.startsWith("NumSamples: ")).map(_.drop(12)).toSeq)
    assertEquals(Seq("/20", "/13", "/6"), ls.filter(_.startsWith("accuracy:")).map(l => l.drop(l.lastIndexOf('/'))).toSeq)
  }

  @Test def crossValidationForRegressionEstimatesEveryRowOnce(): Unit = {
    val f = arff(Seq("@RELATION reg", "@ATTRIBUTE x NUMERIC", "@ATTRIBUTE y NUMERIC", "@DATA") ++ (0 until 12).map(i => s"$i,${2 * i}"): _*)
    val ls = lines { DecForestCrossValidationForRegressionCmd.main(Array("3", "1", "E R t 4 - 1", f)) }
    assertEquals("#answer\testimated\tsd\testimated-by-single-tree...", ls.head)
    val rows = ls.tail.map(nums)
    assertEquals((0 until 12).map(2.0 * _), rows.map(_(0)).sorted.toSeq)
    for (r <- rows) {
      val t = r.drop(3)
      assertEquals(4, t.length)
      assertEquals(t.sum / 4, r(1), 1e-6)
      assertEquals(math.sqrt(t.map(x => x * x).sum / 4 - r(1) * r(1)), r(2), 1e-4)
      assertTrue(t.forall(x => x >= 0 && x <= 22))
    }
  }

  @Test def estimateErrGivesTheOutOfBagErrorInPercent(): Unit = {
    val f = twoClasses()
    val l = lines { DecForestEstimateErr.main(Array("E G t 30 - 1", f)) }.head
    assertTrue(l, l.startsWith(s"filename: $f err: ") && l.endsWith(" %"))
    assertEquals(0, l.split(" ")(3).toDouble, 10)
  }

  @Test def estimateErrByNumTreesStepMultipliesTheTreeCount(): Unit = {
    val ls = lines { DecForestEstimateErrByNumTreesStep.main(Array("E G t 1 - 1", twoClasses(), "1", "multi", "2", "10")) }
    assertEquals("#numTree err(%)", ls.head)
    val rows = ls.tail.map(nums)
    assertEquals(Seq(1.0, 2, 4, 8), rows.map(_(0)).toSeq)
    for (r <- rows) assertTrue(r(1) >= 0 && r(1) <= 100 && r(1) % 5 == 0)
  }
}
