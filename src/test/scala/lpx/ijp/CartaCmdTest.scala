/*
 * Tests the interactive Carta session and the carta command-line programs on data made per test.
 * img() saves a two-level 40x20 image, and ft() and grp() write the feature and group files of its
 * eight tiles. session() drives the carta window by typing into its text field, and returns only
 * the text each line adds. @After closes every image and puts batch mode back. Most files go to a
 * temporary directory; programs that write OUT files into the working directory run inside try
 * blocks whose finally deletes those files.
 */
package lpx.ijp

import java.io.File
import java.nio.file.Files

import java.awt.{Frame, TextArea, TextField}
import java.awt.event.{ActionEvent, WindowEvent}

import ij.{IJ, ImagePlus, WindowManager}
import org.junit.Assert._
import org.junit.{After, Test}

import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.carta._
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.supl.active.CondenserParser

/** LpxCarta and the command-line programs of lib/carta, on eight ROIs of two groups */
class CartaCmdTest {
  /**
   * JUnit makes a new instance for each test, so every test writes into a fresh temporary
   * directory.
   */
  private val dir = Files.createTempDirectory("cartacmd").toString
  private def path(name: String) = new File(dir, name).getPath
  /**
   * Returns the path so a call can stand directly where a program expects a file argument.
   */
  private def write(name: String, lines: String*): String = { UtilFile.lines2file(lines.toArray, path(name)); path(name) }
  /**
   * Runs a main with the given arguments and splits the text IjRun.stdout captured of its output
   * into lines.
   */
  private def run(main: Array[String] => Unit, args: String*): Seq[String] = IjRun.stdout(main(args.toArray)).linesIterator.toSeq
  /**
   * Keeps only data rows: lines starting with # and empty lines are dropped.
   */
  private def rows(lines: Seq[String]) = lines.filterNot(l => l.startsWith("#") || l.isEmpty)

  // ROI i is the 10x10 tile (i % 4, i / 4) of a 40x20 image: group A (ids 0-3) grey 50, group B (4-7) grey 200
  private def img(): (ImagePlus, String) = {
    val imp = IJ.createImage("org", "8-bit black", 40, 20, 1)
    imp.getProcessor.setValue(50); imp.getProcessor.fill(new ij.gui.Roi(0, 0, 40, 10))
    imp.getProcessor.setValue(200); imp.getProcessor.fill(new ij.gui.Roi(0, 10, 40, 10))
    // Saved as TIFF so the command-line programs can open it by path; the ImagePlus itself is what
    // a session gets.
    IJ.saveAsTiff(imp, path("org.tif"))
    (imp, path("org.tif"))
  }
  /**
   * Each row has ten leading fields, then three features. The leading fields are the id, 0, the
   * tile's x and y, 0, width and height 10, the group index, 0 and 0. The features are g plus a
   * tenth of the column, g, and 5. ROI 5 gives 5,0,10,10,0,10,10,1,0,0,1.1,1,5.
   */
  private def ft(): String = write("ft.csv", (0 until 8).map { i =>
    val g = i / 4
    s"$i,0,${i % 4 * 10},${g * 10},0,10,10,$g,0,0,${g + 0.1 * (i % 4)},$g,5"
  }: _*)
  /**
   * A header line, then one line per group: its name, its mark and its ROI ids.
   */
  private def grp(): String = write("grp.csv", "#LpxCarta-Group", "A,a,0,1,2,3", "B,b,4,5,6,7")

  /** Lpx Carta started on imp; each line is entered in its "carta" window as Enter does, and gives what the window shows of it once it has run */
  private def session(imp: ImagePlus): (String => String, Frame) = {
    // imp may be null, which starts the session with no image.
    IjRun.plugIn("LpxCarta", imp, "")
    ij.`macro`.Interpreter.batchMode = false // the session's windows are shown, as a user sees them
    // Takes the last displayable frame titled carta, passing over windows of earlier sessions that
    // are no longer displayable.
    val win = Frame.getFrames.filter(w => w.getTitle == "carta" && w.isDisplayable).last
    // The window's first text field takes commands, and its first text area shows their output.
    val (tf, ta) = (win.getComponents.collectFirst { case t: TextField => t }.get, win.getComponents.collectFirst { case t: TextArea => t }.get)
    (line => {
      // Counts the output already shown so that only what this line adds is returned.
      val shown = ta.getText.length
      tf.setText(line)
      // Fires the action event that pressing Enter in the field sends.
      tf.dispatchEvent(new ActionEvent(tf, ActionEvent.ACTION_PERFORMED, line))
      // Submits an empty task to the window's runner and waits on it, so that, with the runner
      // taking tasks in order, the entered command has run before its output is read.
      win.asInstanceOf[lpx.ijp.lib.ShellWin].runner.submit(new Runnable { def run(): Unit = () }).get()
      // The returned text starts with the echoed line, as the expected string of the first test
      // shows.
      ta.getText.substring(shown)
    }, win)
  }

  @After def closeTheSessionsImages(): Unit = {
    // getIDList is null when no image is open. Clearing changes lets close skip the save prompt,
    // so a test never blocks on a dialog.
    Option(WindowManager.getIDList).foreach(_.map(WindowManager.getImage).foreach { imp => imp.changes = false; imp.close() })
    // Undoes the batch-mode switch that session made, ready for the next test.
    ij.`macro`.Interpreter.batchMode = true
  }

  @Test def cartaSessionMapsOptimizesAndDrawsAsLinesAreEntered(): Unit = {
    val (enter, win) = session(img()._1)
    // The window echoes the command, then reports the 8 ROIs and the default pattern of all three
    // features.
    assertEquals(s"loadFeatureFile ${ft()}\nrois: 8  pattern: :0,1,2\n", enter(s"loadFeatureFile ${ft()}"))
    enter(s"loadGroupFile ${grp()}")
    enter("updateFeaturePatternByStr :0,1")
    // Generates a 4x4 map; the text holds the echoed line, four map rows and a score line.
    val map = enter("generate 4 blsom nop nmst").linesIterator.toList
    // Each map row must have four cells, each a group mark or *, and the last line must start with
    // the score.
    assertTrue(map.mkString("\n"), map.slice(1, 5).forall(_.matches("[ab*]( [ab*]){3}")) && map.last.startsWith("score: "))
    val cl = WindowManager.getImage("cl")
    // The map image is named cl and is 600 by 600.
    assertEquals((600, 600), (cl.getWidth, cl.getHeight))
    val hist = cl.getProcessor.getHistogram
    assertTrue(hist(50) > 0 && hist(200) > 0) // patches of both groups, cut from the target image
    enter("updateOptimizerGaArg 1 6 1 3 1 0.5 0.1 0.01 0.5 2")
    val ga = enter("optimizeByGa").linesIterator.toList
    // The result line gives the score, 2 selected features and a selector of two feature indices.
    assertTrue(ga.last, ga.last.matches("""found: \S+ 2 :\d,\d"""))
    enter("dendro")
    // dendro opens an image 800 pixels wide.
    assertEquals(800, WindowManager.getImage("dendro").getWidth)
    // Closing the window as a user would must dispose it.
    win.dispatchEvent(new WindowEvent(win, WindowEvent.WINDOW_CLOSING))
    assertFalse(win.isDisplayable)
  }

  @Test def cartaRandomSearchStopsAtItsFirstBetterTry(): Unit = {
    val (enter, win) = session(img()._1)
    enter(s"loadFeatureFile ${ft()}")
    enter(s"loadGroupFile ${grp()}")
    enter("updateFeaturePatternByStr :2") // the feature that is 5 for all ROIs
    enter("generate 4 blsom nop nmst")
    // Runs random search; each try prints a line starting with startScore.
    val out = enter("optimizeByRandom 50 30").linesIterator.toList
    // Split on runs of spaces, the second word is the start score and the fourth is the try's
    // score.
    val scores = out.collect { case l if l.startsWith("startScore: ") => val w = l.split(" +"); (w(1).toDouble, w(3).toDouble) }
    // Every try before the last scored no more than the start, and the last beat it, so the search
    // stopped at its first better try.
    assertTrue(out.mkString("\n"), scores.init.forall(s => s._2 <= s._1) && scores.last._2 > scores.last._1)
    // The final line must give a try number equal to the count of tries printed; the line before
    // it serves as the failure message.
    assertTrue(out(out.size - 2), out.last.startsWith(s"found at try ${scores.size}: "))
    win.dispose()
  }

  @Test def cartaSessionPrintsAnErrorAndGoesOn(): Unit = {
    // With no image, an unknown command gets an error line and the session keeps taking input.
    val (enter, win) = session(null)
    assertEquals("loadTarget\nunknown command: loadTarget (help lists the commands)\n", enter("loadTarget"))
    // A missing file gives an error line inside the window rather than ending the session.
    assertTrue(enter(s"loadFeatureFile $dir/none.csv").contains("\nerror: "))
    // help must list loadFeatureFile with its FILE argument.
    assertTrue(enter("help").contains("\nloadFeatureFile FILE\n"))
    win.dispose()
  }

  @Test def featureFileProgramsSelectJoinMergeRenumberAndSplit(): Unit = {
    val f = ft()
    // FeatureFile.main starts with the number of ROIs and of features: 8 and 3.
    assertEquals(Seq("pts: 8", "dim: 3"), run(FeatureFile.main, f).take(2))
    // Applies the selector :0,2, keeping features 0 and 2.
    val sel = rows(run(FeatureFileApplyFeaturePatternCmd.main, f, ":0,2"))
    // ROI 4 keeps 1.0 and 5.0, and the two fields that are 0 in ft.csv come back as 5.0 and 15.0.
    assertEquals("4,0,0,10,0,10,10,1,5.0,15.0,1.0,5.0", sel(4))
    val selFile = write("sel.csv", sel: _*)
    // Joining ft.csv with the two-feature file gives every row 3 + 2 = 5 features after the ten
    // leading fields.
    assertEquals(Seq(5), rows(run(FeatureFileJoin.main, f, selFile)).map(_.split(",").size - 10).distinct)
    // Merging a file with itself yields 16 rows, renumbered 0 to 15.
    assertEquals((0 until 16).map(_.toString), rows(run(FeatureFileMerge.main, f, f)).map(_.split(",")(0)))
    // Renumbering from 100 gives ids 100 to 107.
    assertEquals((100 until 108).map(_.toString), rows(run(FeatureFileRenumbering.main, f, "100")).map(_.split(",")(0)))
    // FeatureFileSplitRandom writes OUT-001.csv to OUT-003.csv into the working directory, so the
    // finally block deletes them.
    val outs = (1 to 3).map(i => new File("OUT-%03d.csv".format(i)))
    try {
      FeatureFileSplitRandom.main(Array(f, "3", "0", "1"))
      // Three parts of 8 ROIs come out as 3, 3 and 2.
      assertEquals(Seq(3, 3, 2), outs.map(o => FeatureFile.loadFile(o.getPath).numRois))
      // Together the parts cover every id from 0 to 7.
      assertEquals((0 until 8).toSet, outs.flatMap(o => FeatureFile.loadFile(o.getPath).rois.map(_.id)).toSet)
    } finally outs.foreach(_.delete)
  }

  @Test def featureFileToArffAndBack(): Unit = {
    val (f, g) = (ft(), grp())
    val byAnn = run(FeatureFileToArffCmd.main, f, "-", "t")
    // Eight data rows of four values each are printed.
    assertEquals(8, byAnn.count(_.matches("""[-\d.E]+(,[-\d.E]+){3}""")))
    // ROI 7 traces as 1 + 0.1 * 3 = 1.3, then 1 and 5, with ? as its class.
    assertEquals("1.3,1.0,5.0,?", run(FeatureFileToArffCmd.main, f, "-", "f").last) // raw vectors, as with t
    // Exports feature 0 only, with the groups of grp.csv as classes.
    val byGrp = run(FeatureFileToArffUsingGrpMgrCmd.main, f, ":0", g)
    val arff = write("a.arff", byGrp: _*)
    // Reads the ARFF back into a feature file of 8 rows.
    val back = rows(run(FeatureFileFromArffCmd.main, arff))
    assertEquals(8, back.size)
    assertEquals("5,0,0,0,0,0,0,1,0,0,1.1", back(5)) // class B is the second class
    // Makes a round trip through an ARFF of all features, with ft.csv as the template.
    val tmpl = rows(run(FeatureFileFromArffWithTemplateCmd.main, write("b.arff", run(FeatureFileToArffUsingGrpMgrCmd.main, f, "-", g): _*), f))
    // The template round trip must give back exactly the vectors of ft.csv.
    assertEquals(FeatureFile.loadFile(f).vectors.map(_.toSeq).toSeq, FeatureFile.parseLines(tmpl.toArray).vectors.map(_.toSeq).toSeq)
    // Exports only group B: 4 rows of three features, labelled B.
    val onlyB = run(FeatureFileToArffUsingGrpMgrSpecifiedGrpsCmd.main, f, "-", g, "B")
    assertEquals(4, onlyB.count(_.matches("""[-\d.E]+(,[-\d.E]+){2},B""")))
  }

  @Test def clusterProgramsMapScoreAndDrawTheGroups(): Unit = {
    val (f, g) = (ft(), grp())
    val (_, imgFile) = img()
    val cl = path("a.cl.csv")
    // Maps features 0 and 1 onto a 3 by 3 map and saves the cluster file.
    ClusterGeneratorCmd.main(Array(f, ":0,1", "3", "3", "blsom@5@10", "near", cl))
    val clus = Cluster.loadFile(cl)
    assertEquals((3, 3), clus.somSize)
    // Every ROI must be placed on the map.
    assertEquals((0 until 8).toSet, clus.ids.toSet)
    // the two groups never share a tile
    val gm = GroupMgr.loadFile(g)
    // Pairs each element's map cell with its group's mark; after grouping by cell, every cell must
    // hold a single mark.
    assertTrue(clus.mapElems(e => (e.somX, e.somY, gm.getById(e.id).head.mark)).groupBy(t => (t._1, t._2)).values.forall(_.map(_._3).distinct.size == 1))
    // The first line of GroupScoreCmd's output is the score, and it must be a number.
    val score = run(GroupScoreCmd.main, f, g, "-", "nmst", "3", "blsom", "near").head.toDouble
    assertFalse(score.isNaN)
    // dumpIds prints the ids of grp.csv, one per line.
    assertEquals((0 until 8).map(_.toString), run(GroupMgrUtilCmd.main, "dumpIds", g))
    // Draws the group segment lines on a 90-pixel map, one slice per group.
    SegLineOnMapCmd.main(Array(cl, g, "90", "1", "2", path("seg.tif")))
    val seg = IJ.openImage(path("seg.tif"))
    assertEquals((90, 90, 2), (seg.getWidth, seg.getHeight, seg.getStackSize))
    // Something must be drawn on the first slice.
    assertTrue(seg.getStack.getProcessor(1).getStats.max > 0)
    // One colour per group: red for A, blue for B.
    PieChart.main(Array("90", cl, g, write("rgb.txt", "255 0 0", "0 0 255"), path("pie.tif")))
    val pie = IJ.openImage(path("pie.tif")).getProcessor
    // Masking with 0xffffff drops the top byte of each RGB pixel, so colours compare as plain RGB.
    val colours = (for (y <- 0 until 90; x <- 0 until 90) yield pie.get(x, y) & 0xffffff).toSet
    assertTrue(colours.contains(0xff0000) && colours.contains(0x0000ff))
    // Cluster.main writes OUT.tif into the working directory, and finally deletes it.
    val out = new File("OUT.tif")
    try {
      Cluster.main(Array(imgFile, cl))
      // The output must contain grey 50, the level of the group A tiles of org.tif.
      assertTrue(IJ.openImage(out.getPath).getProcessor.getHistogram()(50) > 0)
    } finally out.delete
  }

  @Test def clusterOverlayComparesEachPatchWithTheFirstDrawnInItsTile(): Unit = {
    // one tile: 4 (group B) is first in the file, but group A, the larger there, is drawn first
    val clus = Cluster.loadFile(write("one.cl.csv", "#1,1", "4,0,0,0,0,0,10,10", "0,0,0,0,0,0,10,10", "1,0,0,10,0,0,10,10"))
    // The header gives a 1 by 1 map, so all three elements share tile (0, 0) with ROI 4 listed
    // first. The tile is patched with cut-outs of org.tif, using the groups of grp.csv.
    val ip = clus.getPatchedImageProcessor(None)(GroupMgr.loadFile(grp()), lpx.ijp.lib.ImgBase(img()._1))
    // the overlays of the second and third patch: arms black when the marks match, white when not
    assertEquals(Seq(0, 255), Seq(1, 5).map(ip.get(_, 596)))
  }

  @Test def roiImagesAndFeaturesFromTheImage(): Unit = {
    val (f, g) = (ft(), grp())
    val (_, imgFile) = img()
    FeatureFileSaveRoiImgsToDir.main(Array(f, imgFile, path("rois")))
    // ROI 3 is tile (30, 0) in the 50 half and ROI 4 is tile (0, 10) in the 200 half; pixel (5, 5)
    // lies inside each 10x10 cut-out.
    assertEquals(Seq(50, 200), Seq("3", "4").map(i => IJ.openImage(path(s"rois/$i.tif")).getProcessor.get(5, 5)))
    val ann = path("grp.ann")
    // Writes the cut-outs to rois2, plus an annotation file with one line per ROI.
    FeatureFileSaveRoiImgsToDirWithGrpFileCmd.main(Array(f, g, imgFile, path("rois2"), "t", ann))
    val lines = UtilFile.file2lines(ann)
    assertEquals(8, lines.size)
    // Each annotation line starts with the image path followed by " : label ".
    assertTrue(lines(0).startsWith(path("rois2/0.tif") + " : label "))
    // A map file with the same tile placement and x as its last field.
    val map = write("map.csv", (0 until 8).map(i => s"$i,0,${i % 4 * 10},${i / 4 * 10},0,10,10,x"): _*)
    // Extracts neighborIntensities features for the tiles from org.tif.
    FeatureFileExtractionUsingMapFileCmd.main(Array("neighborIntensities", imgFile, map, "B", path("ext.csv")))
    val ext = FeatureFile.loadFile(path("ext.csv"))
    assertEquals(8, ext.numRois)
    // ROI 0 must see 50 and ROI 4 must see 200 among their features.
    assertTrue(ext.rois(0).vector.contains(50f) && ext.rois(4).vector.contains(200f))
  }

  @Test def featurePatternGaPrintsTheBestPattern(): Unit = {
    // the program ends with sys.exit, so it runs in its own JVM
    val (rc, stdout, _) = CoreCmd.child(CoreCmd.tmpDir(), "lpx.ijp.lib.carta.FeaturePatternGaCmd",
      "1", "6", "1", "3", "3", ft(), grp(), "nmst", "3", "blsom", "near", "f", "2")
    val out = stdout.linesIterator.toList
    // The child exits with 0 and prints at least one line starting with delete.
    assertEquals(0, rc)
    assertTrue(out.exists(_.startsWith("delete ")))
    // the last line: score, number of selected features, selector
    assertTrue(out.last, out.last.matches("""\S+ 2 :\d,\d"""))
  }

  // rules

  @Test def wardCmdDrawsTheDendrogramOfTheSelectedFeatures(): Unit = {
    // WardCmd writes OUT.tif into the working directory, and finally deletes it.
    val out = new File("OUT.tif")
    try {
      lpx.ijp.lib.cluster.WardCmd.main(Array(ft(), grp(), "M", ":0,1", "120", "80", "10"))
      val ip = IJ.openImage(out.getPath).getProcessor
      // The image has the requested size, 120 by 80.
      assertEquals((120, 80), (ip.getWidth, ip.getHeight))
      // Not every pixel equals the first, so something was drawn.
      assertTrue((0 until ip.getPixelCount).exists(ip.get(_) != ip.get(0)))
    } finally out.delete()
  }

  @Test def featurePatternSelectorsAndFiles(): Unit = {
    // With five features, the selector :0,3 turns on features 0 and 3.
    val fp = FeaturePattern(Array.fill(5)(false)).bySelectorStr(":0,3")
    assertEquals(Seq(true, false, false, true, false), fp.pat.toSeq)
    fp.saveFile(path("fp.csv"))
    // A selector string that is a file path loads the saved pattern, which must match the
    // original.
    assertEquals(fp.pat.toSeq, FeaturePattern.empty.bySelectorStr(path("fp.csv")).pat.toSeq)
    // A pattern file whose only row is 1,2, written so that loading it is rejected.
    write("bad.csv", FeaturePattern.fileHeader, "1,2")
    // Loading that file and selecting index 5 of five features must both throw
    // IllegalArgumentException. fail() throws an AssertionError, which the catch does not take, so
    // a missing exception fails the test.
    for (bad <- Seq(() => FeaturePattern.empty.loadFile(path("bad.csv")), () => fp.bySelectorStr(":5")))
      try { bad(); fail() } catch { case _: IllegalArgumentException => }
  }

  @Test def randomSearchReturnsOnlyACandidateBeatingTheStart(): Unit = {
    val fp = FeaturePattern.fromFeatureFile(FeatureFile.loadFile(ft()))
    // Stops after 3 tries or when the score stopper fires, whichever comes first.
    val stop = FeaturePattern.stopperOr(FeaturePattern.genStopperByIter(3), FeaturePattern.genStopperByScore())
    IjRun.stdout {
      // A score that is always 0 never beats the start of 1.0, so nothing is returned.
      assertEquals(None, FeaturePattern.optimizeByRandom(1.0, fp, _ => (0.0, Cluster.init), stop, RngBase(1)))
      // Scores a pattern by its count of selected features.
      val found = FeaturePattern.optimizeByRandom(1.0, fp, p => (p.numTrues.toDouble, Cluster.init), stop, RngBase(1))
      // Any candidate returned must score above the start of 1.0.
      assertTrue(found.forall(_._2 > 1.0))
      // the time stopper counts seconds: five tries of 2 ms stay under 1 s
      val byTime = FeaturePattern.stopperOr(FeaturePattern.genStopperByIter(5), FeaturePattern.genStopperByTime(1))
      val slow = (p: FeaturePattern) => { Thread.sleep(2); (2.0, Cluster.init) }
      // With every try scoring 2.0, the fourth field of the result must be 5, the try limit of
      // byTime.
      assertEquals(Some(5), FeaturePattern.optimizeByRandom(1.0, fp, slow, byTime, RngBase(1)).map(_._4))
    }
  }

  @Test def condensersSelectTheAskedNumberOfFeatures(): Unit = {
    val (f, g) = (FeatureFile.loadFile(ft()), GroupMgr.loadFile(grp()))
    // Parses each condenser string and runs it with the same setup.
    for (c <- Seq("pso@- 3 4", "ga@2~1~4~1")) {
      // Uses the blsom generator, the default filler, nmst scoring, 2 features to keep and a 3 by
      // 3 map.
      val res = CondenserParser(c).condense(ClusterGeneratorCommon.fromStr("blsom").get, ClusterFillerCommon.default,
        f, g, GroupScore.getScorerFromStr("nmst"), 2, Cluster.init.updateSomSize(3, 3), false)
      // Each condenser must keep exactly 2 features and place all 8 ROIs; the condenser string
      // serves as the failure message.
      assertEquals(c, (2, (0 until 8).toSet), (res.featurePattern.numTrues, res.finalCluster.ids.toSet))
    }
  }

  @Test def segLineOnMapLeavesAGroupMissingFromTheMapBlank(): Unit = {
    val cl = path("b.cl.csv")
    ClusterGeneratorCmd.main(Array(ft(), ":0,1", "3", "3", "blsom@5@10", "near", cl))
    // Group C holds only id 99, which ft.csv lacks, so none of C's ROIs is on the map.
    val g = write("grp3.csv", "#LpxCarta-Group", "A,a,0,1,2,3", "B,b,4,5,6,7", "C,c,99")
    SegLineOnMapCmd.main(Array(cl, g, "90", "1", "2", path("seg3.tif")))
    val seg = IJ.openImage(path("seg3.tif"))
    // One slice per group, C included.
    assertEquals(3, seg.getStackSize)
    // C's slice stays all 0.
    assertEquals(0.0, seg.getStack.getProcessor(3).getStats.max, 0)
  }
}
