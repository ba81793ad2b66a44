/*
 * Tests the CSV join and split programs and JniUtils image loading, using files written to a
 * temporary directory.
 */
package lpx.ijp

import java.io.File
import java.nio.file.Files

import ij.IJ
import org.junit.Assert._
import org.junit.Test

import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.carta.{CmdCsvJoin, CmdCsvSplit}
import lpx.ijp.lib.carta.jni.JniUtils

/** lib/carta (the parts in the build) */
class CartaTest {
  private val dir = Files.createTempDirectory("carta").toString
  private def write(name: String, lines: String*): String = {
    val f = new File(dir, name).getPath; UtilFile.lines2file(lines.toArray, f); f
  }

  @Test def csvJoinKeepsOnlyTheFirstHeader(): Unit = {
    // Both inputs start with header h; the output has it once, followed by the rows of a, then the
    // rows of b.
    val out = IjRun.stdout(CmdCsvJoin.main(Array(write("a.csv", "h", "1", "2"), write("b.csv", "h", "3"))))
    assertEquals(Seq("h", "1", "2", "3"), out.linesIterator.toSeq)
  }

  @Test def csvSplitGivesEachPartTheHeaderAndTheLastTheRest(): Unit = {
    // Splits five rows into parts of 2 under dir; the two # lines form the header.
    CmdCsvSplit.main(Array(dir, "2", write("all", "# a", "# b", "1", "2", "3", "4", "5")))
    val parts = Seq("0", "1", "2").map(i => UtilFile.file2lines(new File(dir, i + ".csv").getPath).toSeq)
    assertTrue(parts.forall(_.take(2) == Seq("# a", "# b")))
    // Five rows in parts of two give 2, 2 and 1, with the last part taking the rest.
    assertEquals(Seq(2, 2, 1), parts.map(_.size - 2))
    assertEquals(Seq("1", "2", "3", "4", "5"), parts.flatMap(_.drop(2)).sorted)
  }

  @Test def jniOpensAnImageOrGivesNull(): Unit = {
    val f = new File(dir, "a.tif").getPath
    IJ.saveAsTiff(IJ.createImage("a", "8-bit ramp", 8, 4, 1), f)
    // In the 8-column ramp, x = 2 holds 64.
    assertEquals(64, JniUtils.filename2ip(f).get(2, 1))
    // A missing file gives null rather than throwing.
    assertNull(JniUtils.filename2ip(f + ".none"))
  }
}
