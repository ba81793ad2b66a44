/*
 * Acts as the ImageJ entry point for a set of small tools: config takes a mode from an argument
 * string or from an input dialog built from the arg widgets below, and returns an optional thunk
 * that does the work later. File choices and other answers are usually gathered inside config,
 * before the thunk is built. The thunk itself reads the current image or window list only when it
 * runs. The 'nop mode hands control to procCallPrjs, which forwards to a sub-project's config or
 * runs an installed plugin class by name. saveAll and the two about modes act at once and return
 * None.
 */
package lpx.ijp.plg.ij_tool

import ij.IJ
import ij.WindowManager
import lpx.ijp.lib.AboutDialog
import lpx.ijp.lib.Gaussian
import lpx.ijp.lib.LpxPlugIn
import java.lang.IllegalArgumentException
import javax.swing.JFrame

import lpx.ijp.lib.Util._
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilFileCurDir
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoi
import lpx.ijp.lib.WinList
import lpx.ijp.plg.ij_tool.screen_overlay.ScreenOverlay

object Ijp extends LpxPlugIn {
  val revision = "20180129"  //"yyyymmdd"
  val version = f"LPX ImageJ plugins (revision $revision)"
  private val description: String =
    " \n" +
    "Copyright (C) 2005-2018 Taro Example [1,2]\n" +
    "[1] Example Imaging Inc. ( https://imaging.example/ )\n" +
    "[2] Sample Lab., Dept. of Sample Studies, \n" +
    "    Faculty of Example, Example Institute\n"
  private val references: String =
    "Lpx Filter2d -> filter=lineFilters__ -> lineMode=lineByRotWs__ [1][2]\n" +
    "Lpx Filter2d -> filter=morpho__ -> morphoOp=rmp* [2]\n" +
    " \n" +
    "[1] Chiba K et al. (2014) Traffic 15(1): 1-11.\n" +
    "[2] Kimori et al. (2010) BMC Bioinfo 11: 373.\n"

  // argument widgets
  private val ijpVersion = arg(version)
  /**
   * Every symbol here needs a case in config's match; config's match has no default case, so a
   * symbol without one throws MatchError. 'nop defers to the projects widget.
   */
  private val mode = arg("mode", Seq('nop,
      'zoomInAndPanToRoi, 'zoomOutAndPanToRoi, 'panToRoi,
      'openByImgFileList__,
      'saveAll, 'macroRun, 'pluginRun, 'pluginRunViaIj, 'macroFileRun, 'pluginFileRun,
      'opener__, 'dirToStk__, 
      'removeDotUnderbarFiles__, 'renamer,
      'screenCapture__, 'screenOverlay__,
      'showScales, 'setScaleByLine, 'resizeAllByScale, 
      'switchToolBar,
      'showImgInfo,
      'test, 'test2, 'references, 'aboutByImageJWidget, 'aboutByOriginal))
  /**
   * Pairs of plugin class name and menu symbol. A symbol is offered in projects only when
   * UtilIj.isExistPlugin finds its class. procCallPrjs maps the symbol back to the class name
   * through nonPublicProjectsSym2Str.
   */
  private val nonPublicProjects = Array[(String, Symbol)](
      "LpxRootCellSize" -> 'rootCellSizeMeasurer__,
      "LpxCarta"        -> 'carta__)
  private val nonPublicProjectsSym2Str =
      nonPublicProjects.map(_.swap).toMap //Symbol -> String
  /**
   * The choices are 'nop, the fixed sub-projects and any installed non-public ones, sorted
   * case-insensitively by name. Because of the sort, 'nop is not always first even though it is
   * added first.
   */
  private val projects = arg("projects", accArr{ (acc: AccArr[Symbol]) =>
    acc += 'nop
    acc ++= Seq('arff__, 'morphoEr__, 'dots_learn__, 'annFiles__,
        'freehandCurv__, 'fiberSics__, 'dotsFeature__,
        'distGauss__, 'half__)
    // only plugins installed in ImageJ are listed
    for (x <- nonPublicProjects) { if (UtilIj.isExistPlugin(x._1)) acc += x._2 }
  }.sortBy(_.name.toLowerCase))
  private val sep1 = arg("-- saveAll --")
  private val saveAllSpecifyDir = arg("specifyDir", false)
  private val sep2 = arg("-- *Run --")
  private val macroRunFile = arg("fileOrClass", "")
  private val sep3 = arg("-- renamer --")
  private val renamerStartIdx = arg("startIdx", 0)
  private val renamerDeltaIdx = arg("deltaIdx", 1)
  private val renamerFmt = arg("fmt", " ")
  private val sep4 = arg("-- misc --")
  private val setScaleByLineLenUm = arg("setScaleByLineLenUm", 10.0)
  private val resizeAllByScaleUnit = arg("resizeAllByScaleUnit", 1.0, 5)
  /**
   * This default is taken when the object is built, and config refreshes it before each dialog.
   */
  private val switchToolBarToolId = arg("switchToolBarToolId", ij.gui.Toolbar.getToolId)
  private val showImgInfoWriteSqVal = arg("showImgInfoWriteSqVal", false)
  private val distGaussSd = arg("sd", 3.0, 2)
  private val distGaussAccuracy = arg("accuracy", 0.0002, 5)
  private val distGaussRemark = arg("accuracy used by Gaussian filter: 0.002@8bpp, 0.0002@otherwise")  

  /**
   * With a non-empty argStr, the first space-separated word becomes the mode and the rest becomes
   * argStrRest, and no dialog is shown. For example, "opener__ a b.tif" gives mode 'opener__ and
   * argStrRest "a b.tif". In that case the widgets keep their earlier or default values. The
   * result is None when the work is already done or there is nothing to run.
   */
  def config(argStr: String): Option[()=>Any] = {
    var argStrRest: String = ""
    val mode = if ((argStr != null) && !argStr.isEmpty) {
      // The limit of 2 keeps any spaces inside the rest of the string, such as a path with spaces.
      val flds = argStr.split(" ", 2)
      argStrRest = if (flds.size >= 2) flds(1) else ""
      Symbol(flds(0))
    } else {
      switchToolBarToolId() = ij.gui.Toolbar.getToolId //save current tool id
      input(this.ijpVersion, this.mode, this.projects,
          this.sep1, this.saveAllSpecifyDir,
          this.sep2, this.macroRunFile,
          this.sep3, this.renamerStartIdx, this.renamerDeltaIdx, this.renamerFmt,
          this.sep4, this.setScaleByLineLenUm,
          this.resizeAllByScaleUnit, this.switchToolBarToolId, this.showImgInfoWriteSqVal)
      this.mode.getSym
    }

    // This local mode shadows the widget field, which is why the widget is reached as this.mode
    // elsewhere.
    mode match {
    case 'nop => {
      // The projects widget is read even when argStr was given, and the full argStr, mode word
      // included, is passed on.
      val prjSym = projects.getSym
      procCallPrjs(argStr, prjSym)
    }
    case 'openByImgFileList__ => {
      import UtilFile.{Name => Nm, selectByDialog => selDlg}
      // The listing file is chosen now, at config time, and the thunk opens the images later.
      val imgFileListingFile = selDlg("img file listing file", "r")
      Some({ () =>
        UtilImg.show(
          OpenByImgFileList.openAsIst(imgFileListingFile),
          new Nm(imgFileListingFile).basename)
      })
    }
    // IJ.getImage is called when the thunk runs, so it acts on whichever image is current at that
    // moment.
    case 'zoomInAndPanToRoi => Some({ () => zoomAndPanToRoi(IJ.getImage(), true) })
    case 'zoomOutAndPanToRoi => Some({ () => zoomAndPanToRoi(IJ.getImage(), false) })
    case 'panToRoi => Some({ () => panToRoi(IJ.getImage()) })
    case 'macroRun => {
      val s = this.macroRunFile()
      // An empty fileOrClass field falls back to a file dialog.
      val filename = if (s != "") s else UtilFile.selectByDialog("macro file", "r")
      Some({ () => MacroRun.proc(filename) })
    }
    case 'pluginRun => {
      val s = this.macroRunFile()
      val className = if (s != "") {
        s 
      } else {
        // The basename of the chosen class file is used as the class name to run.
        new UtilFile.Name(UtilFile.selectByDialog("class file", "r")).basename
      }
      Some({ () => UtilIj.execIjPlugin(className) })
    }
    case 'pluginRunViaIj => {
      val s = this.macroRunFile()
      val className = if (s != "") {
        s 
      } else {
        new UtilFile.Name(UtilFile.selectByDialog("class file", "r")).basename
      }
      // This variant starts the plugin through the running ImageJ instance instead of
      // UtilIj.execIjPlugin.
      Some({ () => ij.IJ.getInstance().runUserPlugIn(className, className, "", true) })
    }
    case 'macroFileRun => {
      val cmds = UtilFile.file2lines(UtilFile.selectByDialog("macro file", "r"))
      Some({ () =>
        // Each trimmed, non-empty line becomes a {command, ""} pair with an empty argument.
        val cmds2 = cmds.map(_.trim).filter(!_.isEmpty).map(l=>Array(l,""))
        val imp = WindowManager.getCurrentImage()
        val ipRes = UtilImg.runMacros(imp.getProcessor, cmds2)
        UtilImg.show(ipRes, UtilImg.mkTitle(Some(imp), "result"))
      })
    }
    case 'pluginFileRun => {
      // each non-empty line: className,arg
      val cmds = UtilFile.file2lines(UtilFile.selectByDialog("plugin listed file", "r"))
      Some({ () =>
        // A limit of 2 lets the argument keep its own commas, and a line with no comma yields a
        // one-element array.
        val cmds2: Array[Array[String]] = accArr{ acc =>
          for (l <- cmds.map(_.trim)) {
            if (!l.isEmpty) {
              acc += l.split(",", 2) //{className, arg}
            }
          }
        }
        val imp = WindowManager.getCurrentImage()
        val ipRes = UtilImg.runPlugins(imp.getProcessor, cmds2)
        UtilImg.show(ipRes, UtilImg.mkTitle(Some(imp), "result"))
      })
    }
    case 'opener__ => {
      val filename = {
        // A path given after the mode word, as in "opener__ x.trn", skips the dialog.
        if (argStrRest == "") {
          UtilFile.selectByDialog("image file", "r")
        } else {
          argStrRest
        }
      }
      Some({ () => Opener.proc(filename).show() })
    }
    // The dir-to-stack tool gets the full argStr and supplies its own thunk.
    case 'dirToStk__ => lpx.ijp.plg.dir_to_stk.Ijp.config(argStr)
    case 'removeDotUnderbarFiles__ => {
      import UtilFile.Name
      val name = Name.selectByDialog("Specify path", "rd")
      Some({ () => {
        val deleted: Array[Name] = name.removeDotUnderbarFiles_
        UtilIj.resultWin("RemovedFiles", Seq("")) {cb =>
          cb.writeln(f"Delete ${deleted.size} file(s).")
          for (delName <- deleted) {
            cb.writeln(delName.given)
          }
        }
      }})
    }
    case 'renamer => {
      val wl = WinList.all
      // This check runs at config time, so with no images the IllegalArgumentException comes
      // before any thunk is built.
      require(wl.getNumOfImg != 0, "image not found")
      Some({ () =>
        Renamer.proc(
          wl.getImps, renamerStartIdx(), renamerDeltaIdx(), renamerFmt())
      })
    }
    case 'saveAll => {
      SaveAll.proc(this.saveAllSpecifyDir())
      None
    }
    case 'screenCapture__ => lpx.ijp.plg.capture.Ijp.config(argStr)
    case 'screenOverlay__ => ScreenOverlay.config(argStr)
    case 'showScales => {
      def body: Unit = {
        val wl = WinList.all
        require(wl.getNumOfImg != 0, "No windows are open")
        UtilIj.resultWin("showScales", Array("name", "width", "pixel",
            "height", "pixel")) {maker =>
          // The result is the smallest pixel size over all images. For example, images of 0.5×0.4
          // and 0.3×0.6 give min(0.4, 0.3) = 0.3. The require above keeps .min from being called
          // on an empty list.
          val smallUnit = (for (imp <- wl.getImps) yield {
            val c = imp.getCalibration
            maker.writeln(f"${imp.getTitle}\t${c.pixelWidth}\t${c.pixelHeight}")
            c.pixelWidth min c.pixelHeight
          }).min
          maker.writeln(f"min\t${smallUnit}\t${smallUnit}")
        }
      }
      // Eta-expanding body makes a () => Unit, so the require inside runs only when the thunk is
      // called.
      Some(body _)
    }
    case 'setScaleByLine => {
      def body: Unit = {
         // A line ROI gives its raw length, and any other ROI gives the longer side of its
         // bounding box. With no ROI, an IllegalArgumentException is thrown.
         def getLengthOfRoi(imp: ij.ImagePlus): Double = {
           import ij.gui.Roi
           import ij.gui.Line
           val roi = Option(imp.getRoi).getOrElse{
             throw new IllegalArgumentException("ROI required") }
           if (roi.getType != Roi.LINE) {
             // non-line ROI: longer side of its bounding rectangle
             val rect = imp.getProcessor.getRoi
             rect.getWidth max rect.getHeight
           } else {
             (roi.asInstanceOf[Line]).getRawLength
           }
         }
        val imp = IJ.getImage
        val numPix = getLengthOfRoi(imp)
        val lenUm = this.setScaleByLineLenUm()
        UtilIj.write(f"${numPix} pix = ${lenUm} um;  ${numPix / lenUm} pix / um;  ${lenUm / numPix} um / pix")
        val c = imp.getCalibration
        c.setUnit("um")
        // For example, a 200-pixel line with lenUm 10 gives 0.05 µm per pixel, on both axes.
        c.pixelWidth = lenUm / numPix
        c.pixelHeight = lenUm / numPix
        imp.setCalibration(c)
        // The "-S" suffix marks the image as rescaled by this tool.
        imp.setTitle(imp.getTitle + "-S")
      }
      Some(body _)
    }
    case 'resizeAllByScale => {
      def body: Unit = {
        val wl = WinList.all
        require(wl.getNumOfImg != 0, "No windows are open")
        val wantUnit = this.resizeAllByScaleUnit()
        for (imp <- wl.getImps) {
          val c = imp.getCalibration
          // For example, pixelWidth 0.5 with wantUnit 1.0 gives mag 0.5, so a 1000-pixel width
          // becomes 500. toInt truncates any fraction.
          val magWidth = c.pixelWidth / wantUnit
          val magHeight = c.pixelHeight / wantUnit
          // Images already at the wanted unit on both axes are left untouched.
          if (c.pixelWidth != wantUnit || c.pixelHeight != wantUnit) {
            val widthNew = (imp.getWidth * magWidth).toInt
            val heightNew = (imp.getHeight * magHeight).toInt
            imp.setStack(imp.getTitle,
              UtilImg.ist2ist(imp.getStack) { ip =>
                ip.resize(widthNew, heightNew)
              })
            c.pixelWidth = wantUnit
            c.pixelHeight = wantUnit
            imp.repaintWindow()
          }
        }
      }
      Some(body _)
    }
    case 'switchToolBar => {
      def body: Unit = {
        val curId = ij.gui.Toolbar.getToolId
        // An empty argStrRest uses the saved tool id, "+" and "-" step from the current tool, and
        // any other text must parse as an integer.
        val id: Int = if (argStrRest == "") {
          this.switchToolBarToolId()
        } else if (argStrRest == "+") {
          curId + 1
        } else if (argStrRest == "-") {
          curId - 1
        } else {
          try {
            Integer.parseInt(argStrRest)
          } catch {
            case e: NumberFormatException => throw new IllegalArgumentException(e.toString) //wrap
          }
        }
        // Ids wrap around, so "+" at 22 selects 0 and "-" at 0 selects 22.
        ij.gui.Toolbar.getInstance.setTool(if (id > 22) 0 else if (id < 0) 22 else id)
      }
      Some(body _)
    }
    case 'showImgInfo => {
      Some({ () =>
        ImgInfo.procImp(IJ.getImage, this.showImgInfoWriteSqVal())
      })
    }
    case 'references => Some({ () => IJ.showMessage("References", references) })
    case 'aboutByImageJWidget => {
      def body: Unit = {
        IJ.showMessage("LPX plugins for ImageJ", version + "\n" + description)
        println(version)
      }
      // body runs at once, and None tells the caller there is nothing left to run.
      body
      None
    }
    case 'aboutByOriginal => {
      def body: Unit = {
        val htmlText =
            (version + "\n" + description).split("\n").mkString("<html>", "<br />", "</html>")
        new AboutDialog(new JFrame(), "LPX plugins for imageeJ", htmlText)
        println(version)
      }
      body
      None
    }
    case 'test => {
      runWithNoInput{lpx.ijp.lib.ProcNoInputNoOutput}
    }
    case 'test2 => {
      UtilFileCurDir.func
      None
    }
    }
  }

  import lpx.ijp.plg._

  /**
   * 'nop gives None and each listed symbol delegates with the full argStr. Any other symbol is
   * treated as a non-public project. A symbol missing from nonPublicProjectsSym2Str makes the Map
   * lookup throw NoSuchElementException when the thunk runs.
   */
  private def procCallPrjs(argStr: String, prjSym: Symbol): Option[()=>Any] = {
    prjSym match {
    case 'nop => None
    case 'arff__ => arff.Ijp.config(argStr)
    case 'morphoEr__ => morpho_er.Ijp.config(argStr)
    case 'dots_learn__ => dots_learn.Ijp.config(argStr)
    case 'annFiles__ => ann_files.Ijp.config(argStr)
    case 'freehandCurv__ => freehand_curv.Ijp.config(argStr)
    case 'fiberSics__ => fiber_sics.Ijp.config(argStr)
    case 'dotsFeature__ => dots_feature.Ijp.config(argStr)
    case 'distGauss__ => procDistGauss(argStr)
    case 'half__ => half.Ijp.config(argStr)

    case pjs => {
      // non-public project: run its installed plugin class
      def body: Unit = {
        UtilIj.execIjPlugin(nonPublicProjectsSym2Str(pjs))
      }

      Some(body _)
    }}
  }

  private def panToRoi(imp: ij.ImagePlus): Unit = {
    // This for-comprehension over Options does nothing when the image has no ROI or no canvas.
    // (cx, cy) is the point UtilRoi.roi2xy gives for the ROI.
    for (roi <- UtilRoi.get(imp); (cx, cy) = UtilRoi.roi2xy(roi); ic <- Option(imp.getCanvas)) {
      val rect = ic.getSrcRect.clone().asInstanceOf[java.awt.Rectangle]
      // This centres the visible source rectangle on that point. For example, a 200×100 view
      // centred on (500, 300) moves to (400, 250).
      rect.setLocation(cx - rect.width/2, cy - rect.height/2)
      ic.setSourceRect(rect)
      ic.setImageUpdated()
      imp.updateAndDraw() //repaint with redrawing frame of window
    }
  }
  /**
   * The zoom commands act on ImageJ's current image, and the pan is then applied to imp.
   */
  private def zoomAndPanToRoi(imp: ij.ImagePlus, zoomIn: Boolean): Unit = {
    if (zoomIn) {
      IJ.run("In [+]")
    } else {
      IJ.run("Out [-]")
    }
    panToRoi(imp)
  }

  /**
   * The sd/accuracy dialog is shown on every call. The result is titled from both values; for
   * example, sd 3.0 with accuracy 0.0002 gives "gauss-3.0-2.0E-4".
   */
  private def procDistGauss(argStr: String): Option[()=>Any] = {
    input(this.distGaussSd, this.distGaussAccuracy, this.distGaussRemark)
    Some({ () =>
      val processor = Gaussian.ipGauss2d(this.distGaussSd(), this.distGaussAccuracy())
      UtilImg.show(processor, f"gauss-${this.distGaussSd()}-${this.distGaussAccuracy()}")
    })
  }
}
