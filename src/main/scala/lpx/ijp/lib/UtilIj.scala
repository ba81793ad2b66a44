package lpx.ijp.lib

import java.awt.{Color, Frame}

import ij.gui.{ImageCanvas, ImageWindow, Plot, Toolbar}
import ij.io.PluginClassLoader
import ij.plugin.PlugIn
import ij.plugin.filter._
import ij.text.{TextPanel, TextWindow}
import ij._
import lpx.ijp.lib.Util.exc2none

/** ImageJ library.
  *
  */
object UtilIj {

  /** Launch IJ1. */
  def boot(): Unit = {
    // The plugins.dir property must be set before ImageJ is constructed below.
    if (IJ.isLinux) System.setProperty("plugins.dir", "/home/user/wc/lpx/ImageJ")

    // Naming the local object below forces its construction, which starts ImageJ. Quitting from
    // the menu then ends the whole JVM.
    object WrapImageJ extends ImageJ {
      override def quit(): Unit = sys.exit(0)
    }
    WrapImageJ

  }

  /** Show the text to TextPanel of main window. */
  private def textPanelAppend(s: String): Unit = Option(IJ.getTextPanel) match {
    case Some(panel) => panel append s
    // Falls back to stdout when no text panel exists.
    case None => print(s)
  }

  def write(str: String): Unit = textPanelAppend(str)
  def writeln(str: String): Unit = textPanelAppend(str + "\n")

  /** Show the text to TextWindow of specified title. */
  def writeTo(title: String)(str: String): Unit = new TextWindow(title, "", 300, 200) append str

  /** Make a result table window of specified title. */
  def resultWin(winTitle: String, columns: Seq[String] = Seq.empty)(cb: ResultWinMaker => Unit): ResultWinMaker = {
    val maker = new ResultWinMaker(winTitle, columns)
    cb(maker)
    maker
  }
  def resultWin(winTitle: String, columns: String*)(cb: ResultWinMaker => Unit)(implicit d: DummyImplicit): ResultWinMaker =
    resultWin(winTitle, columns.toSeq)(cb)

  /** Show text to status bar on main window. */
  def showStatus(str: String): Unit = Option(IJ.getInstance) match {
    case Some(p) => IJ.showStatus(str)
    case None => println(str)
  }

  /** Process with showing progress bar.
    *
    * @param total total count of this progress
    * @param prefix text for prefix of progress bar
    * @param defaultInc default increasing value (default: 1)
    * @param cb callback function called with ProgressBar (arg0)
    */
  def withProgressBar[A](total: Int, prefix: String = "", defaultInc: Int = 1)
      (cb: ProgressBar => A): A = {
    cb(new ProgressBar(total, prefix, defaultInc))
  }

  /** Get images appeared in the process
    *
    * @param proc process to execute
    * @return a pair of obtained images and a result of process */
  def getAppearedImps[A](proc: => A): (Array[ImagePlus], A) = {
    // getIDList returns null when no image is open
    val preIds = Option(WindowManager.getIDList).getOrElse(Array.empty[Int]).toSet
    val ret = proc
    // `map` binds looser than `--`, so only IDs new since proc are looked up. Images closed during
    // proc are not reported.
    val newImps = (Option(WindowManager.getIDList).getOrElse(Array.empty[Int]).toSet -- preIds map WindowManager.getImage).toArray
    (newImps, ret)
  }

  /** Get non-image windows by title. */
  def getNonImgWin(title: String): Array[Frame] =
    WindowManager.getNonImageWindows filter (_.getTitle == title)

  /** Get titles of all images. */
  def getAllImageTitles(): Array[String] = Option(WindowManager.getIDList) match {
    case Some(ids) => ids flatMap (id => Option(WindowManager.getImage(id)) map (_.getTitle))
    case None => Array.empty
  }

  /** Close image by title. */
  def closeImgByName(title: String): Unit =
    Option(WindowManager.getImage(title)) foreach {imp =>
      imp.changes = false
      imp.close()
      // Recurses until no image with this title is left, so every duplicate title gets closed.
      // Clearing changes first skips the save prompt.
      closeImgByName(title)
    }

  /** Get image by title. */
  def getImpByName(title: String): Option[ImagePlus] =
    Option(WindowManager.getImage(title))

  /** Get the 'parent' image of specified image. */
  def getParentImp(childImp: ImagePlus): Option[ImagePlus] = getParentImp(childImp.getTitle)

  /** Get the 'parent' image by the title of specified 'child' image. */
  def getParentImp(s :String): Option[ImagePlus] = {
    // Example: "foo_ID12_bar" gives the last field "12_bar", which yields 12. A title with no
    // "_ID" is parsed from its start, so a title like "42_x" also yields 42.
    val flds = s split "_ID"
    // Only a title made up solely of "_ID" repeats splits to nothing.
    if (flds.isEmpty) return None
    val n = flds.last takeWhile (_ != '_')
    exc2none(n.toInt) match {
      case None => None
      case Some(idImp) => Option(WindowManager.getImage(idImp))
    }
  }

  /** Copy property from another image. */
  def copyProperty(impDst: ImagePlus, impSrc: ImagePlus)(key: String): Unit =
    impDst.setProperty(key, impSrc getProperty key)

  /** Show 1d-plot */
  def plot1d(title: String, xLabel: String, yLabel: String, arrY: Array[Double], shape: Int = Plot.LINE): Plot = {
    // X values are indices, e.g. three values give 0, 1, 2.
    val arrX = Array.range(0, arrY.length) map (_ toDouble)
    plot2d(title, xLabel, yLabel, arrX, arrY, shape)
  }

  /** Show 2d-plot */
  def plot2d(
    title: String, xLabel: String, yLabel: String, arrX: Array[Double], arrY: Array[Double], shape: Int = Plot.X,
    minX: Double = Double.NaN, maxX: Double = Double.NaN, minY: Double = Double.NaN, maxY: Double = Double.NaN)
  : Plot = {
    // NaN means the limit is taken from the data. An empty array makes min or max throw.
    val (minXUse, maxXUse) = (if (minX.isNaN) arrX.min else minX, if (maxX.isNaN) arrX.max else maxX)
    val (minYUse, maxYUse) = (if (minY.isNaN) arrY.min else minY, if (maxY.isNaN) arrY.max else maxY)
    val plot = new Plot(title, xLabel, yLabel)
    plot.setLimits(minXUse, maxXUse, minYUse, maxYUse)
    plot.addPoints(arrX, arrY, shape)
    plot
  }

  /** Do if image has window. */
  def ifHasWin[A](imp: ImagePlus)(proc: ImageWindow => A): Option[A] =
    Option(imp) flatMap (i => Option(i.getWindow)) map proc

  /** Do if image has canvas. */
  def ifHasCanvas[A](imp: ImagePlus)(proc: ImageCanvas => A): Option[A] =
    Option(imp) flatMap (i => Option(i.getWindow)) flatMap (w => Option(w.getCanvas)) map proc

  /** Prepare table window with specified title and headers. */
  def prepareTableWin
      (title: String, header: Array[String], width: Int = 300, height: Int = 200): TextWindow =
    getNonImgWin(title) match {
      // The header is used only when a new window is created; an existing window keeps its own
      // headings.
      case a if a.length == 0 => new TextWindow(title, header mkString "\t", "", width, height)
      case a =>
        val f = a(0)
        // Throws IllegalArgumentException when the first window with this title is not a
        // TextWindow.
        require(f.isInstanceOf[TextWindow], s"not text window: ${ f.getTitle }")
        f.asInstanceOf[TextWindow]
    }

  /** Get canonical filename */
  def getFilename(imp: ImagePlus): Option[String] = Option(imp.getOriginalFileInfo) map {fi =>
    val n = fi.fileName
    // Prefers the directory plus file name, then the URL, then the bare file name.
    Option(fi.directory)
      .map (dir => new UtilFile.Name(dir ++ n).canonical)
      .getOrElse(Option(fi.url).getOrElse(n))
  }

  /** Table window for result. */
  final class ResultWinMaker(winTitle: String, columns: Seq[String]) {
    private val columnsStr = columns mkString "\t"

    val textWin: TextWindow = {
      val alreadyExists = getNonImgWin(winTitle) filter (w => w.isInstanceOf[TextWindow]) map (_.asInstanceOf[TextWindow])
      if (alreadyExists.nonEmpty) alreadyExists(0) else new TextWindow(winTitle, "", 300, 200)
    }

    // Headings are replaced only when columns are given and differ from the current ones.
    if (columnsStr.nonEmpty && {
      val columnHeadings = textWin.getTextPanel.getColumnHeadings
      columnHeadings != columnsStr
    }) textWin.getTextPanel.setColumnHeadings(columnsStr)

    val textPanel: TextPanel = textWin.getTextPanel

    def write(s: String): Unit = textPanel append s

    def writeln(s: String): Unit = write(s + "\n")

    def writeCols(columns: Seq[String]): Unit = writeln(columns mkString "\t")

    def getText: String = textPanel.getText
  }

  final class ProgressBar(total: Int, prefix: String = "", defaultInc: Int = 1) {
    private var counter = 1
    private var preShowTime: Long = 0L

    /**
     * Only thread 0 reports progress, and calls from other threads are ignored.
     */
    def nextFromThread(thrIdx: Int, inc: Int = defaultInc): Unit =
      if (thrIdx == 0) next(inc)

    def next(inc: Int = defaultInc): Unit = {
      // Shows at most about once per second and shows the count before this increment. Because
      // counter starts at 1, the first display reads "prefix 1/total".
      val nanoTime = synchronized(System.nanoTime())
      if (nanoTime - preShowTime > 1000000000L) {
        show(counter)
        preShowTime = nanoTime
      }
      counter += inc
    }

    def show(i: Int): Unit = showStatus(f"$prefix $i/$total")
  }

  /** Execute ImageJ plugin by java class name. */
  def execIjPlugin(className: String, arg: String = "", cmdName: String = ""): Unit =
    newInstanceOfPlugin(className) match {
      // Filters are matched before PlugIn, so a class implementing both runs as a filter.
      // Constructing the runner runs the filter.
      case f: PlugInFilter => new PlugInFilterRunner(f, cmdName, arg)
      case p: PlugIn => p.run(arg)
      case _ => throw new IllegalArgumentException(s"not ImageJ plugin: ${className}")
    }

  /** If this class can be instantiated as an ImageJ plugin. */
  def isExistPlugin(className: String): Boolean = {
    try {
      newInstanceOfPlugin(className) match {
        case _: PlugInFilter => true
        case _: PlugIn => true
        case _ => false
      }
    } catch {
      // Any failure, including a missing class or a failing constructor, counts as "not a plugin".
      // The check instantiates the class, so constructor side effects still happen.
      case e: Throwable => false
    }
  }

  sealed trait ColorWrapBase extends Any {def get: Color}

  /**
   * Reads the toolbar on every get, so it follows later palette changes.
   */
  final case class ColorFromPallet(isFg: Boolean) extends AnyVal with ColorWrapBase {
    override def get: Color = if (isFg) Toolbar.getForegroundColor else Toolbar.getBackgroundColor
  }

  final case class ColorStatic(color: Color) extends AnyVal with ColorWrapBase {override def get: Color = color}

  /**
   * An unlisted symbol throws MatchError; keep colorSymbols in step with these cases.
   */
  def colorFromSymbol(sym: Symbol): ColorWrapBase = sym match {
    case 'palletDynFg => ColorFromPallet(isFg = true)
    case 'palletDynBg => ColorFromPallet(isFg = false)
    // Captures the toolbar color now; later palette changes are not seen.
    case 'palletCurFg => ColorStatic(Toolbar.getForegroundColor)
    case 'palletCurBg => ColorStatic(Toolbar.getBackgroundColor)
    case 'black => ColorStatic(Color.BLACK)
    case 'blue => ColorStatic(Color.BLUE)
    case 'cyan => ColorStatic(Color.CYAN)
    case 'darkGray => ColorStatic(Color.DARK_GRAY)
    case 'gray => ColorStatic(Color.GRAY)
    case 'green => ColorStatic(Color.GREEN)
    case 'lightGray => ColorStatic(Color.LIGHT_GRAY)
    case 'magenta => ColorStatic(Color.MAGENTA)
    case 'orange => ColorStatic(Color.ORANGE)
    case 'pink => ColorStatic(Color.PINK)
    case 'red => ColorStatic(Color.RED)
    case 'white => ColorStatic(Color.WHITE)
    case 'yellow => ColorStatic(Color.YELLOW)
  }

  val colorSymbols: Seq[Symbol] = Seq(
    'palletDynFg, 'palletDynBg, 'palletCurFg, 'palletCurBg,
    'black, 'blue, 'cyan, 'darkGray, 'gray, 'green, 'lightGray,
    'magenta, 'orange, 'pink, 'red, 'white, 'yellow
  )

  /**
   * Each call builds a fresh class loader and a new instance.
   */
  private def newInstanceOfPlugin(className: String): Object = mkClassLoader()
      .loadClass(className).newInstance().asInstanceOf[Object]

  private def mkClassLoader(): ClassLoader = {
    Option(Menus.getPlugInsPath) match {
      case Some(pluginsDir) => new PluginClassLoader(pluginsDir)
      case None => classOf[ij.IJ].getClassLoader
    }
  }

}
