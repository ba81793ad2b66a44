package lpx.ijp

import java.io.{ByteArrayOutputStream, PrintStream}

import ij.{IJ, ImagePlus, Macro, WindowManager}
import ij.`macro`.Interpreter
import ij.plugin.PlugIn
import ij.process.ImageProcessor
import org.junit.Assert.fail

/**
 * Runs plug-in entry classes and command-line programs as ImageJ and the shell do, for the tests.
 */
object IjRun {
  /**
   * Creates the entry class by its name, as ImageJ does, and runs it on imp as the current image, its dialogs answered by the macro options
   * (e.g. "padx=5 pady=7"), in batch mode, as run("...", options) in a macro does. Returns the
   * current image afterwards. A reported error fails the test instead of opening a dialog.
   */
  def plugIn(entryClass: String, imp: ImagePlus, options: String): ImagePlus = {
    val entry = Class.forName(entryClass).newInstance.asInstanceOf[PlugIn]
    Interpreter.batchMode = true
    IJ.redirectErrorMessages(true)
    var result: ImagePlus = null
    val printed = stdout {
      val thread = new Thread(new Runnable {
        def run(): Unit = {
          Macro.setOptions(Thread.currentThread, options + " ")
          if (imp != null) WindowManager.setTempCurrentImage(imp)
          entry.run("")
          result = WindowManager.getCurrentImage
        }
      }, "Run$_test")
      thread.start()
      thread.join()
    }
    if (printed.linesIterator.exists(_.matches("""^[\w.$]+(Exception|Error|Exc)\b.*""")))
      fail("the plug-in reported an error: " + printed)
    result
  }

  /** the slices as an image titled "src" */
  def imp(ips: ImageProcessor*): ImagePlus = lpx.ijp.lib.UtilImg.ips2imp(ips.toArray, "src")

  /** what proc prints to standard output */
  def stdout(proc: => Unit): String = {
    val buf = new ByteArrayOutputStream
    val org = System.out
    val ps = new PrintStream(buf, true)
    System.setOut(ps)
    try Console.withOut(ps)(proc) finally System.setOut(org)
    buf.toString
  }
}
