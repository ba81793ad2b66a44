/*
 * Turns one dialog choice into ImageJ stack work on the current image. config reads the mode and
 * either passes control to another plugin's config, builds a processing unit and hands it to
 * runBase, or returns Some of a deferred slice-label action. The nested Menu objects each show a
 * second dialog with their own arguments before choosing a unit. Every path calls input before it
 * reads the values of the arguments that dialog shows.
 */
package lpx.ijp.plg.stk_filter

import ij.{ImagePlus, IJ}
import lpx.ijp.lib._
import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib.UtilRoi.getRect
import lpx.ijp.plg.stk_corr.SubtByProjStk

object Ijp extends LpxPlugIn{
  /**
   * Every symbol ending in two underscores leads to a further dialog or to another plugin's
   * config; trackSqRoi also delegates despite lacking the suffix.
   */
  private val mode = arg("mode", Seq(
    'proj__, 'avg0sd1, 'avg0mad1, 'avg0, 'med0sd1, 'med0mad1, 'med0, 'mode0sd1, 'mode0mad1, 'mode0, 'range1,
    'threeDimOps__, 'neiPixDists, 'neiPixDistMax, 'neiPixDistMin, 'neiPixDistMean, 'trackSqRoi, 'stkCorr__,
    'estimateNoise__,'orthPrj__,
    'subtRef__, 'montage, 'curSliOnly, 'topAndBottomOnly,
    'toSliByGivenCoorZ__, 'maxProjByEnvelope__, 'shuffle,
    'pad3d__, 'movVis__, 'sliceInterpolater__,
    'uniqSliceToRoiMgr, 'uniqSliceDelete,
    'sliceLabelToShort, 'printSliceLabel, 'setAllSliceLabelTo__,
    'writeSliceLabelToFile__,'writeSliceLabelToFileWithZ__, 'resequenceByLabelFileWithZ__,
    'resequenceBySort, 'readSliceLabelFromFile__, 'saveAllSlicesByLabel__,
    'dirToStk__
  ))

  // stkOpe -- montage
  private val sep1 = arg("-- montage --")
  /**
   * subX, subY, subZ and zFirst appear in the first dialog for every mode, but only the montage
   * case reads them.
   */
  private val subX = arg("subX", 1)
  private val subY = arg("subY", 1)
  private val subZ = arg("subZ", 1)
  private val zFirst = arg("zFirst", true)

  // stkOpe -- sliceLabel
  private val newLabel = arg("newLabel", "foo")

  def config(argStr: String) = {
    val imp = IJ.getImage
    input(Seq(mode, sep1, subX, subY, subZ, zFirst, sep0, overwrite))
    // Declared with def, so getRect runs only in the branches that use rect, and only after the
    // dialog has closed.
    def rect = getRect(imp)
    // The stack is captured before dispatch; the slice-label functions below close over it and use
    // it when they are called later.
    val ist = imp.getStack
    mode.getSym match {
      case 'proj__ => MenuProj(imp)
      // Each of these cases builds its unit from the current ROI rectangle.
      case 'avg0sd1 => runBase(imp, false){new Avg0Sd1(rect)}
      case 'avg0mad1 => runBase(imp, false){new Avg0Mad1(rect)}
      case 'avg0 => runBase(imp, false){new Avg0(rect)}
      case 'med0sd1 => runBase(imp, false){new Med0Sd1(rect)}
      case 'med0mad1 => runBase(imp, false){new Med0Mad1(rect)}
      case 'med0 => runBase(imp, false){new Med0(rect)}
      case 'mode0sd1 => runBase(imp, false){new Mode0Sd1(rect)}
      case 'mode0mad1 => runBase(imp, false){new Mode0Mad1(rect)}
      case 'mode0 => runBase(imp, false){new Mode0(rect)}
      case 'range1 => runBase(imp, false){new Range1(rect)}
      case 'threeDimOps__ => lpx.ijp.plg.filter3d.Ijp.config(argStr)
      case 'neiPixDists => runBase(imp, false){NeiPixDists}
      case 'neiPixDistMax => runBase(imp, false){NeiPixDistMax}
      case 'neiPixDistMin => runBase(imp, false){NeiPixDistMin}
      case 'neiPixDistMean => runBase(imp, false){NeiPixDistMean}
      case 'stkCorr__ => lpx.ijp.plg.stk_corr.Ijp.config(argStr)
      case 'trackSqRoi => lpx.ijp.plg.track_sq_roi.Ijp.config(argStr)
      case 'estimateNoise__ => lpx.ijp.plg.estimate_noise.Ijp.config(argStr)
      case 'orthPrj__ => lpx.ijp.plg.orth_prj.Ijp.config(argStr)
      case 'subtRef__ => MenuSubtRef()
      case 'montage => runBase(imp, false){new Montage(subX(), subY(), subZ(), zFirst())}
      // The current slice's processor is taken now, at config time, not when the unit runs.
      case 'curSliOnly => runBase(imp, false){new CurSliOnly(imp.getProcessor)}
      case 'topAndBottomOnly => runBase(imp, false){TopAndBottomOnly}
      case 'toSliByGivenCoorZ__ => MenuToSliByGivenCoorZ(imp)
      case 'maxProjByEnvelope__ => MenuMaxProjByEnvelope(imp)
      case 'shuffle => runBase(imp, false){Shuffle}
      case 'pad3d__ => lpx.ijp.plg.pad_3d.Ijp.config(argStr)
      case 'movVis__ => MenuMovVis()
      case 'sliceInterpolater__ => lpx.ijp.plg.sli_interp.Ijp.config(argStr)
      case 'uniqSliceToRoiMgr => runBase(imp, false){UniqSliceToRoiMgr}
      case 'uniqSliceDelete => runBase(imp, false){UniqSliceDelete}
      // Nothing happens here; the work sits in a function inside Some until the caller invokes it.
      case 'sliceLabelToShort => Some{() => SliceLabel.toShort(ist)}
      case 'printSliceLabel => Some{() => SliceLabel.print(ist)}
      case 'setAllSliceLabelTo__ =>
        input(Seq(newLabel))
        Some{() => SliceLabel.setAllSliceLabelTo(ist, newLabel())}
      case 'writeSliceLabelToFile__ => Some{() => UtilFile.withByDialog("save slice label as...", "w"){path =>
        SliceLabel.stk2file(ist, path, false)
      }}
      case 'writeSliceLabelToFileWithZ__ => Some{() => UtilFile.withByDialog("save slice label with z as...", "w"){path =>
        SliceLabel.stk2file(ist, path, true)
      }}
      case 'resequenceByLabelFileWithZ__ =>
        // Unlike the read and write cases, this file dialog opens at once during config, and only
        // the chosen path is passed on to StackResequencer.
        val filename = UtilFile.withByDialog[String]("read slice label with z from...", "r"){path => path}
        runBase(imp, false){new SliceLabel.StackResequencer(filename)}
      case 'resequenceBySort => runBase(imp, false){SliceLabel.StackSorter}
      case 'readSliceLabelFromFile__ => Some{() => UtilFile.withByDialog("read slice label from...", "r"){path =>
        SliceLabel.file2stk(path, ist)
      }}
      case 'saveAllSlicesByLabel__ => Some{() => UtilFile.withByDialog("specify directory...", "c"){dir =>
        SliceLabel.saveAllSlicesByLabel(ist, dir)
      }}
      case 'dirToStk__ => lpx.ijp.plg.dir_to_stk.Ijp.config(argStr)
    }
  }

  /**
   * Second dialog for projections: it reads the projection kind and its options, then runs the
   * matching IntPrj unit on the image.
   */
  object MenuProj{
    // projection
    private val projMode = arg("projMode", Seq(
      'max, 'maxHsv, 'min,
      'avg, 'sum, 'sd,
      'skewness, 'kurtosis,
      'median,
      'width, 'vectLen, 'peak, 'bottom, 'avgDegree, 'lenAvgDegree,
      'rgbAvg, 'rgbMax, 'rgbMin, 'rgbSum, 'rgbSd, 'rgbMedian
    ))
    /**
     * The separators group the fields by the modes that read them: angle0 and angleR feed only
     * maxHsv, pos feeds only peak and bottom, and showZ feeds the six modes listed in sep3.
     */
    private val sep1 = arg("-- maxHsv --")
    private val angle0 = arg("zeroAngle", -45d)
    private val angleR = arg("rangeAngle", 300d)
    private val sep2 = arg("-- peak/bottom --")
    private val pos = arg("pos", Seq('first, 'last))
    private val sep3 = arg("-- max/min/median/width/peak/bottom --")
    private val showZ = arg("showZ", false)

    def apply(imp: ImagePlus) = {
      input(Seq(projMode, sep1, angle0, angleR, sep2, pos, sep3, showZ, sep0, overwrite))
      projMode.getSym match {
        case 'max => runBase(imp, false){new IntPrjMax(showZ())}
        case 'maxHsv => runBase(imp, false){new IntPrjMaxHsv(angle0(), angleR())}
        case 'min => runBase(imp, false){new IntPrjMin(showZ())}
        case 'avg => runBase(imp, false){IntPrjAvg}
        case 'sum => runBase(imp, false){IntPrjSum}
        case 'sd => runBase(imp, false){IntPrjSd}
        case 'skewness => runBase(imp, false){IntPrjSkewness}
        case 'kurtosis => runBase(imp, false){IntPrjKurtosis}
        case 'median => runBase(imp, false){new IntPrjMedian(showZ())}
        case 'width=> runBase(imp, false){new IntPrjWidth(showZ())}
        case 'vectLen => runBase(imp, false){IntPrjVectLen}
        // pos is passed as its raw symbol, 'first or 'last, not as a value read through apply.
        case 'peak=> runBase(imp, false){new IntPrjPeak(pos.getSym, showZ())}
        case 'bottom=> runBase(imp, false){new IntPrjBottom(pos.getSym, showZ())}
        case 'avgDegree => runBase(imp, false){IntPrjAvgDegree}
        case 'lenAvgDegree => runBase(imp, false){IntPrjLenAvgDegree}
        // All six RGB modes share IntPrjRgb and differ only in the ImgPrj function they pass.
        case 'rgbAvg => runBase(imp, false){new IntPrjRgb(ImgPrj.avg)}
        case 'rgbMax => runBase(imp, false){new IntPrjRgb(ImgPrj.max)}
        case 'rgbMin => runBase(imp, false){new IntPrjRgb(ImgPrj.min)}
        case 'rgbSum => runBase(imp, false){new IntPrjRgb(ImgPrj.sum)}
        case 'rgbSd => runBase(imp, false){new IntPrjRgb(ImgPrj.sd)}
        case 'rgbMedian => runBase(imp, false){new IntPrjRgb(ImgPrj.median)}
      }
    }
  }

  object MenuToSliByGivenCoorZ{
    private val coorZ = arg("coorZ", LpxGenericDialog.Choice.empty)
    private val interpolateZ = arg("interpolateZ", true)
    private val sep1 = arg("-- interpolateZ==False --")
    private val maxDeltaZ = arg("maxDeltaZ", -1)

    def apply(imp: ImagePlus) = {
      // The window list fills the coorZ choice before the dialog opens, and the chosen idx is then
      // used to pick the matching image from that same list.
      val wl = WinList.getSameXy_z1(imp)
      coorZ.resetChoice(wl)
      input(Seq(coorZ, interpolateZ, sep1, maxDeltaZ, sep0, overwrite))
      val ipCoorZ = imp2ip(wl.getImp(coorZ().idx))
      // The RGB path ignores maxDeltaZ and passes false to runBase; the other path passes
      // maxDeltaZ, which defaults to -1, and true.
      if(ImgC.is(imp)){
        runBase(imp, false){new ToSliByGivenCoorZForRgb(ipCoorZ, interpolateZ())}
      }else {
        runBase(imp, true){new ToSliByGivenCoorZ(ipCoorZ, interpolateZ(), maxDeltaZ())}
      }
    }
  }

  object MenuSubtRef{
    private val subtRefMode = arg("subtRefMode", Seq('pix, 'sli, 'avgZ, 'linReg))
    private val sep1 = arg("-- pix/sli --")
    private val ref = arg("ref", LpxGenericDialog.Choice.empty)

    def apply() = {
      // The dialog and the choice of unit both run inside the function given to runWithRgb, which
      // receives the image.
      runWithRgb{imp =>
        val wl = WinList.getSameZ(imp)
        ref.resetChoice(wl)
        input(Seq(subtRefMode, sep1, ref, sep0, overwrite))
        // A def, so the ref image is looked up only for pix and sli; avgZ and linReg never read
        // the ref choice.
        def refIst = imp2ist(wl.getImp(ref().idx))
        subtRefMode.getSym match {
          case 'pix => new SubtRef.PixUnit(refIst)
          case 'sli => new SubtRef.SliUnit(refIst)
          case 'avgZ => new SubtByProjStk(ImgPrj.avg)
          case 'linReg => SubtRef.LinReg
        }
      }
    }
  }

  object MenuMaxProjByEnvelope{
    private val method = arg("method", Seq('rollingBall, 'medianAndGaussian, 'medianAndMaxAndGaussian, 'medianAndMinAndGaussian))
    private val peakFinder = arg("peakFinder", Seq('global, 'first, 'last))
    private val ignoreTopBot = arg("ignoreTopBot", true)
    private val sep1 = arg("-- method=rollingBall --")
    private val radius = arg("radius", 10d)
    private val minMax = arg("minMax", Seq('min, 'max))
    private val useParaboloid = arg("useParaboloid", false)
    private val sep2 = arg("-- method=median*--")
    private val median = arg("medianRadius", 2d)
    private val minOrMax = arg("minOrMaxRadius", 10d)
    private val gauss = arg("gaussSigma", 10d)
    private val showEnvelope = arg("showEnvelope", false)
    private val showSimpleMip = arg("showSimpleMip", false)
    def apply(imp: ImagePlus) = {
      input(Seq(method, peakFinder, ignoreTopBot,
        sep1, radius, minMax, useParaboloid,
        sep2, median, minOrMax, gauss,
        sep0, showEnvelope, showSimpleMip, overwrite))
      // When requested, a plain max projection of the whole stack is shown before the envelope
      // method runs, whichever method is chosen.
      if(showSimpleMip()) show(new IntPrjMax(false).procStk(imp.getStack), "simpleMip")
      val base: ProcBase = method.getSym match {
        // radius, minMax and useParaboloid are read only here; the median branches read
        // medianRadius, minOrMaxRadius and gaussSigma instead.
        case 'rollingBall => new MaxProjByEnvelopeByRollingBall(
          peakFinder.getSym, ignoreTopBot(),
          radius(), minMax.getSym, useParaboloid(), showEnvelope())
        // All three median variants build the same class and differ only in the middle radius: 0,
        // +minOrMax or -minOrMax. With the default of 10, the max variant passes 10 and the min
        // variant passes -10.
        case 'medianAndGaussian => new MaxProjByEnvelopeByMedianAndMinMaxAndGaussian(
          peakFinder.getSym, ignoreTopBot(),
          median(), 0, gauss(), showEnvelope())
        case 'medianAndMaxAndGaussian => new MaxProjByEnvelopeByMedianAndMinMaxAndGaussian(
          peakFinder.getSym, ignoreTopBot(),
          median(), minOrMax(), gauss(), showEnvelope())
        case 'medianAndMinAndGaussian => new MaxProjByEnvelopeByMedianAndMinMaxAndGaussian(
          peakFinder.getSym, ignoreTopBot(),
          median(), -minOrMax(), gauss(), showEnvelope())
      }
      // The unit is chosen first and then run, so every method shares one runBase call.
      runBase(imp, false)(base)
    }
  }

  object MenuMovVis{
    private val gau1 = arg("gau1", 5d)
    private val gau2 = arg("gau2", 7d)
    /**
     * The label states the expected units: the product of the time step in seconds and the pixel
     * width in micrometres.
     */
    private val timeWidth = arg("deltaTime[s] * pixWidth[um]", 1d)

    def apply() = runWithRgb{imp =>
      // Unlike the other menus, this dialog lists overwrite without the sep0 separator before it.
      input(Seq(gau1, gau2, timeWidth, overwrite))
      new MovVis(gau1(), gau2(), timeWidth())
    }
  }
}
