/*
 * Entry plugin for the measure tools. config first shows a dialog for measureMode, then hands off
 * to one private config object per mode. Each config object reads its own arguments and returns an
 * Option[Exec] closure that does the work when it runs later. Several of them capture the current
 * image or window before the dialog is shown, so the Exec acts on that image. The blobMeasure mode
 * is handed to another plugin's config with the same argStr.
 */
package lpx.ijp.plg.measure

import ij.gui.ImageWindow
import ij.gui.PlotWindow
import ij.gui.StackWindow
import ij.IJ
import ij.ImagePlus
import ij.gui.HistogramWindow
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.LpxGenericDialog
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.Img8
import lpx.ijp.lib.PixGrp
import lpx.ijp.lib.WinList

object Ijp extends LpxPlugIn {

  /**
   * The symbols here are the dialog choices, and the match in config has one case for each of
   * them.
   */
  private val measureMode = arg("measureMode", Seq('blobMeasure__, 'blobMaskStat__, 'intensity__, 'plot2img__, 'img2plot__, 'img2scatterPlot2d__, 'result2img__, 'thresholdVs__))

  override def config(argStr: String): Option[Exec] = {
    // The dialog must run before getSym so that the match sees the user's choice.
    input(measureMode)
    measureMode.getSym match {
      case 'blobMeasure__ => lpx.ijp.plg.blob_measure.Ijp.config(argStr)
      case 'blobMaskStat__ => BlobMaskStatConfig()
      case 'intensity__ => IntensityConfig()
      case 'plot2img__ => Plot2imgConfig()
      case 'img2plot__ => Img2plotConfig()
      case 'img2scatterPlot2d__ => Img2scatterPlot2d()
      case 'result2img__ => Result2imgConfig()
      case 'thresholdVs__ => ThresholdVsConfig()
    }
  }

  //
  // BlobMaskStat
  //
  private object BlobMaskStatConfig {
    private val connect8 = arg("connect8", true)
    def apply(): Option[Exec] = {
      val imp = IJ.getImage
      // Slice 1 holds the intensities to measure, and slice 2 is the mask that defines the blobs.
      require(imp.getStackSize == 2, "stack size != 2")
      input(connect8)
      // The image is taken before the dialog opens, so the Exec works on that image even if
      // another window becomes current later.
      Some(() => {
        val ist = imp.getStack
        val ip_tgt = ist.getProcessor(1)
        val ip_mask = {
          val ip = ist.getProcessor(2)
          // A duplicate of slice 2 is binarised at 127, so the mask slice in the stack is left
          // unchanged.
          Img8.dupRet(ip, false) { ip => ip.threshold(127) }
        }
        BlobMaskStat.proc(ip_tgt, PixGrp.getBlobs(ip_mask, connect8.apply))
      })
    }
  }

  //
  // Intensity
  //
  private object IntensityConfig {
    private val maskImg = arg("maskImg", LpxGenericDialog.Choice.empty)
    def apply(): Option[Exec] = runWithRgb { imp: ImagePlus =>
      require(!ImgC.is(imp), "grayscale image required")
      // Only windows with the same x, y and z size as the source are offered as masks, so that
      // IntensityMeasure's size checks can pass.
      val wl = WinList.getSameXyz(imp)
      // The choice list has to be refilled before input, so that the dialog lists the windows open
      // at this moment.
      maskImg.resetChoice(wl)
      input(maskImg)
      new IntensityMeasure(UtilImg.imp2ips(wl.getImp(maskImg.apply.idx)))
    }
  }

  //
  // Plot2img
  //
  private object Plot2imgConfig {
    private val useX = arg("useX", false)
    private val useY = arg("useY", true)

    def apply(): Option[Exec] = {

      // An exception is thrown when no window is current, which stops config before any dialog is
      // shown.
      val iw: ImageWindow = Option(ij.WindowManager.getCurrentWindow).getOrElse(throw new IllegalStateException("no image window"))
      val title = iw.toString

      iw match {
        case pw: PlotWindow => {
          // The axis options are asked for only for plot windows, and at least one of them must
          // stay on.
          input(useX, useY)
          require(useX.apply || useY.apply, "useX and/or useY required")
          Some(() => {
            UtilImg.show(Plot2img.procPlotWindow(pw, useX.apply, useY.apply), "%s_img".format(title))
          })
        }

        // Histogram windows need no options, so the Exec is returned without showing a dialog.
        case hw: HistogramWindow => {
          Some(() => {
            UtilImg.show(Plot2img.procHistogramWindow(hw), "%s_img".format(title))
          })
        }

        case sw: StackWindow => throw new IllegalArgumentException("stack window (%s) not supported".format(title))

        case _ => throw new IllegalArgumentException("image window (%s) not supported".format(title))
      }
    }
  }

  //
  // Img2plot
  //
  private object Img2plotConfig {
    private val along = arg("along", Seq('x, 'y, 'z))
    private val x0 = arg("x0", 0)
    private val y0 = arg("y0", 0)
    private val z0 = arg("z0", 0)
    private val ignoreNaN = arg("ignoreNaN", true)

    def apply(): Option[Exec] = runWithGray { imp: ImagePlus =>
      input(along, x0, y0, z0, ignoreNaN)
      new Img2Plot(along.getSym, x0.apply, y0.apply, z0.apply, ignoreNaN.apply)
    }
  }

  //
  // Img2scatterPlot2d
  //
  private object Img2scatterPlot2d {
    private val numX = arg("numX", 256)
    private val numY = arg("numY", 256)
    private val idxForX = arg("idxForX", 0)
    private val idxForY = arg("idxForY", 1)
    private val bg = arg("bg", 0.0)
    private val drawing = arg("drawing", Seq('num, 'coor, 'idx))
    private val sep1 = arg("-- idx --")
    private val idxForD = arg("idxForDraw", -1)

    def apply(): Option[Exec] = runWithGray { imp: ImagePlus =>
      input(numX, numY, idxForX, idxForY, bg, drawing, sep1, idxForD, sep0, overwrite)
      // bg is passed on as a Float because the scatter image is a float image.
      new ScatterPlot2dGenerator(numX.apply, numY.apply, idxForX.apply, idxForY.apply, bg.apply.toFloat, drawing.getSym, idxForD.apply)
    }
  }

  //
  // Result2img
  //
  private object Result2imgConfig {

    private val mode = arg("mode", Seq('singleCol, 'allColSame, 'allColFtImg))
    /**
     * A value of -1 makes genIpFromSingleCol put every row of the table into a single image row.
     */
    private val numX = arg("numX (-1: max)", -1)

    def apply(): Option[Exec] = {
      require(IJ.isResultsWindow, "'Results' window not found")
      // The table is read once, here, and the column choices for the dialog are built from its
      // current headings.
      val reader = new TextPanelReader(IJ.getTextPanel)

      // This argument is created on each call because its choices depend on the Results table that
      // is open at the time.
      val argColNames = arg("colNames", reader.colNameSyms.toList)
      input(mode, argColNames, numX)
      // The chosen column index is read after input, and it is only used in singleCol mode.
      val colIdx = argColNames.apply.idx

      Some(() => {
        mode.getSym match {

          case 'singleCol => {
            val (processor, parseErr, padSize) = reader.genIpFromSingleCol(colIdx, numX.apply)
            UtilImg.show(processor, "res" + colIdx)
            // The parse-error and padding counts are written out only when they are not zero.
            if (parseErr > 0) {
              UtilIj.writeln("parseErr: " + parseErr)
            }
            if (padSize > 0) {
              UtilIj.writeln("padSize: " + padSize)
            }
          }

          case 'allColSame => {
            UtilImg.show(reader.genIpFromAllCol(true), "res")
          }

          case 'allColFtImg => {
            UtilImg.show(reader.genIpFromAllCol(false), "resFt")
          }
        }
      })
    }
  }

  //
  // ThresholdVs
  //
  private object ThresholdVsConfig {
    private val mode = arg("thresholdVsMode", Seq('numPix, 'occupancy, 'numBlobs))
    private val useJFreeChart = arg("useJFreeChart", true)
    def apply(): Option[Exec] = runWithRgb { imp: ImagePlus =>
      input(mode, useJFreeChart)
      // Each mode maps to a singleton extractor object, so no state is carried from one run to the
      // next.
      val extractor = mode.getSym match {
        case 'numPix => ThresholdVsNumPix
        case 'occupancy => ThresholdVsOccupancy
        case 'numBlobs => ThresholdVsNumBlobs
      }
      new ThresholdVs(extractor, useJFreeChart.apply)
    }
  }

}
