/*
 * Builds an ImageJ filter plug-in whose config step shows one dialog and turns the chosen mode
 * into a processor object. The dialog arguments are declared as fields, and most are shown
 * together in a single input call. config then matches on mode and builds the processor for that
 * mode: a pixel-wise computation, a comparator against a reference image, a bound filter,
 * negative/positive splitting, negative cutting, an intensity shuffler or an xyz change. Compare
 * mode also passes the comparator two functions that choose what to display.
 */
package lpx.ijp.plg.filter_pt

import ij.ImageStack
import lpx.ijp.lib.Img8
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.LpxGenericDialog
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.WinList

object Ijp extends LpxPlugIn {
  /**
   * Each symbol in the Seq becomes a dialog choice, and config matches on the chosen one.
   */
  private val mode = arg("mode",
    Seq('pixelWise, 'compare, 'bound, 'negPos, 'cutNegative, 'shuffleIntensity,
      'chgXyz__))
  private val sep1 = arg("-- pixelWise --")
  private val sep2 = arg("-- compare --")
  /**
   * Starts with no choices; config fills it from the open windows before showing the dialog.
   */
  private val refImg = arg("refImg", LpxGenericDialog.Choice.empty)
  private val genImg = arg("genImg", Seq('none, 'bilevel, 'diff))
  private val report = arg("report", Seq('simple, 'verbose, 'none))
  private val sep3 = arg("-- bound --")
  private val method = arg("method", Seq('saturate, 'wrap, 'reflect))
  private val border = arg("border", Seq('both, 'top, 'bottom))
  private val top = arg("top", 255d)
  private val bottom = arg("bottom", 0d)
  private val sep4 = arg("-- shuffleIntensity --")
  private val intMode = arg("intMode", Seq('byte, 'short))
  private val siMode = arg(
      "shuffleMode",
      Seq('all, 'not0, 'slot, 'slotWo0, 'compress))
  private val stkGlobal = arg("stkGlobal", true)
  
  /**
   * These three are not in the first dialog; they are asked for only in a second input when mode
   * is 'chgXyz__.
   */
  private val chgXyzNewX = arg("chgXyzNewX", 1)
  private val chgXyzNewY = arg("chgXyzNewY", 1)
  private val chgXyzNewZ = arg("chgXyzNewZ", 1)

  override def config(argStr: String) = runWithRgb { imp =>
    val winList = WinList.getSameXyz(imp)
    // Must run before input so the choice lists the windows from getSameXyz; refImg().idx later
    // indexes this same winList.
    refImg.resetChoice(winList)

    import PixelWiseDialogInput.{dstImgBase, computation, argFloatA, argFloatB, makeImgProc}
    // The order of the arguments here is the order of the fields in the dialog.
    input(
      mode, sep1, dstImgBase,
      computation, argFloatA, argFloatB, sep2,
      refImg, genImg, report, sep3, method, border, top, bottom, sep4, intMode,
      siMode, stkGlobal, sep0, overwrite)

    mode.getSym match {
      case 'pixelWise => makeImgProc(imp)

      case 'compare =>
        val impSrcTitle = imp.getTitle
        val impRef = winList.getImp(refImg().idx)
        val impRefTitle = impRef.getTitle

        val stack = UtilImg.imp2ist(impRef)
        // Picks the stack shown after comparing: nothing, a bilevel stack made with
        // notArgTo255(0f), or the diff stack as it is.
        val postDisp = genImg.getSym match {
          case 'none => (x: ImageStack) => None
          case 'bilevel => (x: ImageStack) =>
            val negTo255 = Img8.PixelWise.notArgTo255(0f) _
            Some(Img8.PixelWise.toProcConv(negTo255).procStk(x))
          case 'diff => (x: ImageStack) => Some(x)
        }
        // 'simple writes one line with the count, and 'verbose fills a result window with one row
        // per DiffPixel.
        val resultDisp: Array[DiffPixel] => Unit = report.getSym match {
          case 'none => (diffs: Array[DiffPixel]) => None
          case 'simple => (diffs: Array[DiffPixel]) =>
            UtilIj.writeln(
              "different pixels between '%s' vs '%s': ".
                format(impSrcTitle, impRefTitle) +
                diffs.size)
          case 'verbose => (diffs: Array[DiffPixel]) =>
            UtilIj.resultWin(
              "result_of_compare",
              Seq("number", "x", "y", "z",
                "tgtIntensity(%s)".format(impSrcTitle),
                "refIntensity(%s)".format(impRefTitle))) { maker =>
                for { i <- 0 until diffs.size } {
                  val DiffPixel(x, y, z, tgt, ref) = diffs(i)
                  // Rows are numbered from i + 1, so the first difference is row 1.
                  maker.writeln(
                    "%s\t%s\t%s\t%s\t%s\t%s".
                      format(i + 1, x, y, z, tgt, ref))
                }
              }
        }

        Comparator.make(stack, postDisp, resultDisp)

      case 'bound => Common.mkBoundFilter(
        method.getSym, border.getSym, top().toFloat, bottom().toFloat)

      case 'negPos => SplitNegPos

      case 'cutNegative => CutNegative

      case 'shuffleIntensity =>
        val im = intMode.getSym
        val stkGl = stkGlobal()
        // The same constructor arguments are used for every case, and shuffleMode only chooses the
        // ShuffleIntensityUtil trait mixed in.
        siMode.getSym match {
          case 'all => new ShuffleIntensity(im, stkGl) with ShuffleIntensityUtil.All
          case 'not0 => new ShuffleIntensity(im, stkGl) with ShuffleIntensityUtil.Not0
          case 'slot => new ShuffleIntensity(im, stkGl) with ShuffleIntensityUtil.Slot
          case 'slotWo0 => new ShuffleIntensity(im, stkGl) with ShuffleIntensityUtil.SlotWo0
          case 'compress => new ShuffleIntensity(im, stkGl) with ShuffleIntensityUtil.Compress
        }
        
      case 'chgXyz__ =>
        input(
            chgXyzNewX, chgXyzNewY, chgXyzNewZ, sep0, overwrite
          )
        new ChgXyz(chgXyzNewX(), chgXyzNewY(), chgXyzNewZ())
    }
  }
}
