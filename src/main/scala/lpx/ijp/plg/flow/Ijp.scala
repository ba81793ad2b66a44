/*
 * Acts as an ImageJ plugin that, depending on the current image, measures flow over a stack,
 * post-processes a result already attached to an image, or loads a saved result file. config picks
 * the branch, shows its dialogs at once and returns Some closure that does the actual work when
 * invoked. The dialog parameters are arg fields on this singleton, so their values are shared
 * between runs, and configPostProc overwrites several of them with values parsed from a result.
 * Every branch ends in output, which tags each image and plot it shows with the full result text
 * under Constants.ImpProp; reopening such a window later leads config into post processing.
 */
package lpx.ijp.plg.flow

import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.LpxGenericDialog.Choice
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.Statistics
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.WinList
import ij.IJ
import ij.ImagePlus
import ij.WindowManager
import java.awt.Component
import java.awt.datatransfer.StringSelection
import ij.ImageStack

/**
 * ImageJ plugin to measure flow in an image stack and to post process the result.
 */
object Ijp extends LpxPlugIn {

    /** dialog parameters */
    private val addToTable = arg("addToTable", false)
    private val saveFile = arg("saveFile", false)
    /**
     * Choosing 'loadFile__ in the measure dialog diverts to readDataFile instead of measuring.
     */
    private val modeMeasureOrLoadFile = arg("mode", Seq('measure, 'loadFile__))
    private val widthXy = arg("widthXy", 16)
    private val stepXy = arg("stepXy", 16)
    private val widthT = arg("widthT", -1)
    private val stepT = arg("stepT", 1)
    private val subtAvgT = arg("subtAvgT", true)
    private val maskImg = arg("maskImg", Choice.empty)
    /**
     * Label-only entry with no value; its place in the input call puts it between the basic and
     * the search parameters.
     */
    private val sep1 = arg("-- search parms (-1: ignore) --")
    private val sensitivity = arg("sensitivity", -1.0)
    private val trackFactor = arg("trackFactor", -1.0)
    private val minTrackDt = arg("minTrackDt", -1)
    private val dataTitle = arg("dataTitle", "noname")
    private val dispVect = arg("dispVect", true)
    /**
     * The unit is formatted into the label once, when the object is initialised.
     */
    private val vectScale = arg("vectScale (1 pix = %s)".format(Constants.UnitOfSpeed), -1.0)
    private val vectMowing = arg("vectMowing", 0)
    private val vectType = arg("vectType", Seq('simple_valid, 'arrow_valid, 'simple_speed, 'arrow_speed))
    private val dispDxDy = arg("dispDxDy", false)
    private val dispDxDyUnite = arg("dispDxDyUnite", false)
    private val dispSpeed = arg("dispSpeed", false)
    private val dispAngle = arg("dispAngle", false)
    private val dispAngleColor = arg("dispAngleColor", false)
    private val dispValid = arg("dispValid", false)
    private val mapZoom = arg("mapZoom", 1.0)
    private val dispPlots = arg("dispPlots", false)
    private val showSummary = arg("showSummary", true)
    
    /**
     * These four are asked for only in a second dialog, after 'cutLowValid__ is chosen in the
     * post-processing dialog.
     */
    private val cutLowValidMethod = arg("method", Seq('threshold, 'ratio))
    private val cutLowValidThreshold = arg("threshold", 1.0)
    private val cutLowValidRatio = arg("ratio", 0.1)
    private val cutLowValidTo = arg("lowValidTo", Seq('speedZero, 'discard))
    
    /** configure flow by dialog */
    override def config(argStr: String) = {
        // With no image open, the only option is loading a result file.
        WindowManager.getCurrentImage match {
            case null => readDataFile
            case imp =>
                /* if contain ImgProp with result string, go post processing (incl. redisplay) */
                imp.getProperty(Constants.ImpProp) match {
                    // An image without the result property is measured if it is a stack; a single
                    // image falls back to loading a file. Any other property value is cast to
                    // String, so a non-String value throws ClassCastException.
                    case null if ImgBase.isStack(imp) => configMeasure(imp)
                    case null => readDataFile
                    case resStr => configPostProc(imp, resStr.asInstanceOf[String])
                }
        }
    }
    
    /** measurement dialog */
    private def configMeasure(imp: ImagePlus) = {
        /* search images with same x-y size and 1 frame */
        val wl = WinList.getSameXy_z1(imp).addTitleToHead("* NOT USED *")
        // The mask choices are images with the same x-y size and one slice, headed by a
        // placeholder entry.
        maskImg.resetChoice(wl)
        
        input(modeMeasureOrLoadFile, widthXy, stepXy, widthT, stepT, subtAvgT, maskImg, addToTable, saveFile, 
            sep1, sensitivity, trackFactor, minTrackDt)
        
        modeMeasureOrLoadFile.getSym match {
            case 'loadFile__ => readDataFile
            case _ =>
                // idx indexes into wl, so the placeholder head entry and real images share one
                // index range.
                val maskImgId = maskImg().idx
                /* selected image as mask, or no mask since 1st entry 'NOT USED' */
                val maskIp = 
                    if (wl.isAdded(maskImgId)) None
                    else Some(UtilImg.imp2ip(wl.getImp(maskImgId)))
                
                // The mask processor is resolved now, at dialog time, but the measurement itself
                // runs only when the returned closure is invoked.
                Some(() => {
                    /* use flow to measure */
                    val (d, r) = Util.getBenchMs(1) { 
                        // getBenchMs yields a pair of elapsed milliseconds and the block's value,
                        // here the Result.
                        new Flow(imp.getStack, widthXy(), stepXy(), widthT(), stepT(), subtAvgT(), maskIp, 
                            sensitivity(), trackFactor(), minTrackDt()).measure(true) }
                    /* set the title as the image title */
                    val resTitled = r.updateTitle(imp.getTitle)
                    if (Constants.Benchmark) UtilIj.writeln(f"Flow.proc: $d%s ms\n")
                    // The output call below uses fixed display settings, vector stack and summary
                    // only, rather than the display fields; only addToTable and saveFile come from
                    // the dialog.
                    UtilIj.showStatus(f"$d%s ms")
                    /* output to images, plots, table, and file */
                    output(resTitled, true, -1.0, 0, 'simple_valid, false, false, false, false, false, false, 1.0, 
                            false, true, addToTable(), saveFile())
                })
        }
    }

    /** post process check and dialog */
    private def configPostProc(imp: ImagePlus, s: String): Option[() => Any] = {
        
        /* prepare main dialog with proposed parameters */
        val resOrg = Result.parseStr(s)

        /* import required items from resOrg to the UI view variables */
        dataTitle.update(resOrg.title)
        // These fields are not in the post-processing dialog; updating them makes the next measure
        // dialog propose the parameters this result was measured with.
        widthXy.update(resOrg.widthXy)
        stepXy.update(resOrg.stepXy)
        widthT.update(resOrg.widthT)
        stepT.update(resOrg.stepT)
        sensitivity.update(resOrg.sensitivity)
        trackFactor.update(resOrg.trackFactor)
        minTrackDt.update(resOrg.minTrackDt)

        // Built on each call rather than as a field, so its choice list is specific to post
        // processing.
        val mode = arg("mode", Seq('redisplay, 'setScale__, 'setAngleLen__, 'setValidity__, 'setDxDy__, 
                        'mask__, 'removeBg__, 'cutLowValid__, 'overlay__, 'med5, 'med9, 'valid5, 'valid9))
        // The two formatted args are label-only, showing the current scale without making it
        // editable here.
        input(
                arg("pixelLength = %s %s/pix".format(resOrg.pixelLength, Constants.UnitOfPixelLength)), 
                arg("frameTime = %s %s/frame".format(resOrg.frameTime, Constants.UnitOfFrameTime)), 
                dataTitle,
                mode,
                dispVect, vectScale, vectMowing, vectType, dispDxDy, dispDxDyUnite, dispSpeed, dispAngle, 
                dispAngleColor, dispValid, mapZoom,
                dispPlots, showSummary, addToTable, saveFile)

        /* update dataTitle seperately since it is used for recognizing whether to update */
        val res = if (dataTitle() != resOrg.title) resOrg.updateTitle(dataTitle()) else resOrg
        
        /* go post process (overlay borrow this function) */
        val result = mode.getSym match {
            // Overlay returns early and skips output; it uses only the current image and a chosen
            // reference image, not the parsed result.
            case 'overlay__ =>
                val impRef = selectImp(Array("refImg"))(0)
                return Some(() => UtilImg.show(Overlay.process(imp, impRef), "overlay" + imp.getTitle + impRef.getTitle))
            case 'redisplay => res
            case 'setScale__ =>
                // A second dialog asks for the scale, with the result's current values as
                // defaults.
                val pixelLength = arg("pixelLength (%s/pix)".format(Constants.UnitOfPixelLength), res.pixelLength)
                val frameTime = arg("frameTime (%s/frame)".format(Constants.UnitOfFrameTime), res.frameTime)
                input(pixelLength, frameTime)
                res.updateScale(pixelLength(), frameTime())
            case 'setAngleLen__ =>
                // Both images are picked in one dialog; the stacks come back in title order, angle
                // first, then len.
                val ists = selectImp(Array("angle", "len")) map { _.getStack }
                res.updateAngleLen(ists(0), ists(1))
            case 'setValidity__ => 
                res.updateValidity(selectImp(Array("validity"))(0).getStack)
            case 'setDxDy__ => 
                val ists = selectImp(Array("dx", "dy")) map { _.getStack }
                res.updateDxDy(ists(0), ists(1))
            case 'mask__ => 
                res.mask(selectImp(Array("mask"))(0).getProcessor)
            case 'removeBg__ => 
                res.removeBg(selectImp(Array("Background=0"))(0).getProcessor)
            case 'cutLowValid__ =>
                input(cutLowValidMethod, cutLowValidThreshold, cutLowValidRatio, cutLowValidTo)
                res.cutLowValid(cutLowValidMethod.getSym, cutLowValidThreshold(), cutLowValidRatio(), cutLowValidTo.getSym)
            // The four neighbour filters share one call, told apart by the symbol itself. Together
            // the cases cover every mode in the choice list.
            case sym @ ('med5 | 'med9 | 'valid5 | 'valid9) => res.procNeighborFilter(sym)
        }
        
        // The display fields are read when the closure runs, not when the dialog closes.
        Some(() => {
            /* display result to images, plots, table, and file */
            val (d, _) = Util.getBenchMs(1) { 
                output(result, dispVect(), vectScale(), vectMowing(), vectType.getSym, dispDxDy(), dispDxDyUnite(), dispSpeed(), dispAngle(), 
                        dispAngleColor(), dispValid(), mapZoom(), dispPlots(), showSummary(), addToTable(), saveFile()) }
            if (Constants.Benchmark) UtilIj.writeln(f"output: $d%s ms\n")
        })
    }
    
    /** add result to table, if not exist, create a new one */
    private def addToOrCreateTable(res: Result) {
        // Header order must match the tab-separated fields built below column by column, 32 of
        // each; adding a column means changing both.
        val header = Array(
            "title", "non zero pts", "all pts",
            "max speed [pix/frame]", "avg speed (non zero) [pix/frame]", "avg speed (all) [pix/frame]", 
            "median speed (non zero) [pix/frame]", "median speed (all) [pix/frame]", "mode speed (non zero) [pix/frame]", 
            "mode speed (all) [pix/frame]", 
            "max speed [" + res.unitOfSpeed + "]", "avg speed (non zero) [" + res.unitOfSpeed + "]", 
            "avg speed (all) [" + res.unitOfSpeed + "]", "median speed (non zero) [" + res.unitOfSpeed + "]", 
            "median speed (all) [" + res.unitOfSpeed + "]", "mode speed (non zero) [" + res.unitOfSpeed + "]", 
            "mode speed (all) [" + res.unitOfSpeed + "]", "avg angle [degree]", 
            "pixel length [" + Constants.UnitOfPixelLength + "]", "frame time [" + Constants.UnitOfFrameTime + "]", "pix/frame [" + res.unitOfSpeed + "]", 
            "widthXy", "stepXy", "widthT", "stepT", "sensitivity", "trackFactor", "minTrackDt", "orgNumX", "orgNumY", "orgNumZ", "postProc"
        )
        
        // A result without summary data cannot be tabulated and throws IllegalArgumentException.
        val so = res.genSummaryObj getOrElse { throw new IllegalArgumentException("not contained data") }
        
        val s = 
            f"${res.title}%s\t" +
            f"${so.nonZeroSize}%s\t" +
            f"${so.allSize}%s\t" +
            f"${so.maxSpeed}%s\t" +
            f"${so.avgSpeedNonZero}%s\t" +
            f"${so.avgSpeedAll}%s\t" +
            f"${so.medSpeedNonZero}%s\t" +
            f"${so.medSpeedAll}%s\t" +
            f"${so.modeSpeedNonZero}%s\t" +
            f"${so.modeSpeedAll}%s\t" +
            f"${so.maxSpeed * res.speedScaling}%s\t" +
            f"${so.avgSpeedNonZero * res.speedScaling}%s\t" +
            f"${so.avgSpeedAll * res.speedScaling}%s\t" +
            f"${so.medSpeedNonZero * res.speedScaling}%s\t" +
            f"${so.medSpeedAll * res.speedScaling}%s\t" +
            f"${so.modeSpeedNonZero * res.speedScaling}%s\t" +
            f"${so.modeSpeedAll * res.speedScaling}%s\t" +
            f"${so.avgAngle}%s\t" +
            f"${res.pixelLength}%s\t" +
            f"${res.frameTime}%s\t" +
            f"${res.speedScaling}%s\t" +
            f"${res.widthXy}%s\t" +
            f"${res.stepXy}%s\t" +
            f"${res.widthT}%s\t" +
            f"${res.stepT}%s\t" +
            f"${res.sensitivity}%s\t" +
            f"${res.trackFactor}%s\t" +
            f"${res.minTrackDt}%s\t" +
            f"${res.orgNumX}%s\t" +
            f"${res.orgNumY}%s\t" +
            f"${res.orgNumZ}%s\t" +
            f"${res.postProcStr}%s"
        // prepareTableWin gets the table window titled Constants.TableTitle with these headers and
        // the row is appended to it.
        UtilIj.prepareTableWin(Constants.TableTitle, header) append s
        // copyToClipboard needs the ImageJ Results window to exist, so the copy is skipped
        // when that window is not open.
        if (IJ.isResultsWindow) copyToClipboard(s)
    }
    
    /** output to images, plots, table, and file */
    private def output(
            res: Result, dispVect: Boolean, vectScale: Double, vectMowing: Int, vectType: Symbol, 
            dispDxDy: Boolean, dispDxDyUnite: Boolean, dispSpeed: Boolean, dispAngle: Boolean, 
            dispAngleColor: Boolean, dispValid: Boolean, mapZoom: Double, 
            dispPlots: Boolean, showSummary: Boolean, addToTable: Boolean, saveFile: Boolean) {
        
        /* lines for result text */
        val lines = res.prepareStr.lines.get
        
        // Every stack shown is tagged with the full result text, so selecting it later sends
        // config into configPostProc.
        def show(ist: ImageStack, title: String) = {
            UtilImg.show(ist, f"${res.title}_$title").
                setProperty(Constants.ImpProp, lines)
        }
        
        // Zoom applies only to the displayed maps; plots, summary, table and file use the unzoomed
        // result.
        val dispRes = res.zoom(mapZoom)
        
        if (dispVect) {
            val (stack, d) = dispRes.genIstVect(vectMowing, vectScale, vectType)
            // Dots in the title suffix are replaced, for example a d printed as 0.5 gives the
            // suffix vect_0~5.
            show(stack, f"vect_$d".replace(".", "~"))
        }
        if (dispDxDy) {
            val (dxStack, dyStack) = dispRes.genIstDxDy
            show(dxStack, "dx")
            show(dyStack, "dy")
        }
        if (dispDxDyUnite) {
            val dxdyStack = dispRes.genIstDxDyUnite
            show(dxdyStack, "dxdy")
        }
        if (dispSpeed) {
            val speedStack = dispRes.genIstSpeed
            show(speedStack, "speed")
        }
        if (dispAngle) {
            val angStack = dispRes.genIstAngle
            show(angStack, "angle")
        }
        if (dispAngleColor) {
            val angColorStack = dispRes.genIstAngleColor(vectScale)
            show(angColorStack, "angleColor")
        }
        if (dispValid) {
            val validStack = dispRes.genIstValid
            show(validStack, "valid")
        }
        
        // Plots receive the same result text, so plot windows can also be reopened for post
        // processing.
        if (dispPlots) showPlots(res, lines)
        
        /* show summary if wanted */
        if (showSummary) {
            // The summary consists of the first two lines of the result text followed by the
            // generated summary string.
            UtilIj.write(lines split("\n") take(2) mkString("\n"))
            UtilIj.write(res.genSummaryStr)
        }
        
        if (addToTable) addToOrCreateTable(res)
        
        /* prompt for saving the result */
        if (saveFile) UtilFile.withByDialog("save data as...", "w")(f => UtilFile.string2file(lines, f))
    }
    
    /** plot results */
    private def showPlots(res: Result, lines: String) {
        
        /* show histogram of values as plot */
        def showPlot1d(arr: Array[Double], name: String) {
            // Values are binned with Constants.HistogramBin bins into x and y arrays for plotting.
            val (histX, histY) = Statistics.arr2histPlotArrs(arr, Constants.HistogramBin)
            // Each count is raised by 1e-11 before plotting, so empty bins are slightly above
            // zero.
            showPlot2d(histX, name, histY map { _ + 1e-11 }, "number", 2);
        }
        
        /* show plot2d with result text as property */
        def showPlot2d(arrX: Array[Double], nameX: String, arrY: Array[Double], nameY: String, 
                shape: Int) {
            val plot = UtilIj.plot2d(f"plot-${res.title}-$nameX-$nameY", nameX, nameY, arrX, arrY, shape)
            // The result text goes on the plot's ImagePlus before show, like the stacks in output.
            plot.getImagePlus.setProperty(Constants.ImpProp, lines)
            plot.show
        }
        
        /* used to show histogram of speed, as well as 1D plots */
        val flat = res.speedMap.flatMap(_.
            map(_.speed)).filter(_.isAboveZero)        // get rid of 0 speed to show histogram
        
        /* plot histogram of speed map */
        val speedScale = res.speedScaling
        val speedUnit = f" (${res.unitOfSpeed}%s)"
        // Only lengths and the x and y components are converted to physical speed; angle and
        // validity stay unscaled. All arrays come from vectors above zero, so zero speeds never
        // enter a histogram, and an all-zero map gives empty arrays.
        showPlot1d(flat.map(_.len * speedScale), "speed" + speedUnit)
        showPlot1d(flat.map(_.angle), "angle")
        showPlot1d(flat.map(_.value), "validity")
        
        // Scatter plot of the scaled x and y speed components of each remaining vector.
        showPlot2d(flat.map(_.x * speedScale), "x" + speedUnit, flat.map(_.y * speedScale), "y" + speedUnit, 1)
        showPlot2d(flat.map(_.angle), "angle", flat.map(_.len * speedScale), "speed" + speedUnit, 1);
    }
    
    /** let the user select images by dialog
     *  @param titles the titles of which windows to select */
    private def selectImp(titles: Array[String]) = {
        // Every open window is offered for each requested title.
        val wl = WinList.all
        val imgs = titles map { title => arg(title, Choice.empty) }
        for (img <- imgs) img.resetChoice(wl)
        // All choices are asked in one dialog; the images are returned in the same order as
        // titles.
        inputSeq(imgs.toList)
        imgs map { img => wl.getImp(img().idx) }
    }
    
    /** select data file by dialog and return Some(function to display its result set) */
    private def readDataFile = {
        // The identity function makes withByDialog return the chosen file itself; the file is read
        // only when the closure runs.
        val filename = UtilFile.withByDialog("open data ...", "r")(f => f)
        Some(() => {
            val (d, _) = Util.getBenchMs(1) {
                // A loaded file gets fixed display: the united dx-dy stack and the summary, with
                // no table and no saving.
                output(Result.loadFile(filename), false, -1.0, 0, 'simple_valid, false, true, false, false, false, 
                        false, 1.0, false, true, false, false)
            }
            if (Constants.Benchmark) UtilIj.writeln(f"output: $d%s ms\n")
        })
    }

    /** get result panel of result window */
    private def getResultPanel = {
        // require throws IllegalArgumentException when no Results window is open, which is why
        // addToOrCreateTable copies only when one exists.
        require(IJ.isResultsWindow, "Result window not found")
        IJ.getTextPanel
    }
    
    /** get clipboard of component */
    private def getClipboard(c: Component) = {
        // Option turns a null clipboard into None, which becomes an IllegalStateException.
        Option(c.getToolkit.getSystemClipboard).
            getOrElse { throw new IllegalStateException("system clipboard not found") }
    }
    
    /** set the clipboard of OS by string */
    private def copyToClipboard(s: String) {
        val rp = getResultPanel
        // The Results text panel supplies both the toolkit for the system clipboard and the
        // clipboard owner argument.
        getClipboard(rp).setContents(new StringSelection(s), rp)
    }

}
