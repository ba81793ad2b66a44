/*
 * ImageJ registration plugin. config opens a dialog for the mode and its parameters, then returns
 * the processor that mode needs as its value. Each arg field is a dialog entry that is read only
 * after the input call that showed it. Choice entries that list open windows must be reset before
 * that input call. Some modes open a second dialog, and several only wrap other plugins with the
 * same argument string.
 */
package lpx.ijp.plg.registration

import scala.collection.JavaConversions._

import ij.gui.Line
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcBase
import lpx.ijp.lib.ProcFun
import lpx.ijp.lib.ProcPlg
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoi
import lpx.ijp.lib.WinList
import lpx.ijp.lib.registration.cmp_ref_img.All
import lpx.ijp.lib.registration.cmp_ref_img.Pso
import lpx.ijp.lib.registration.cmp_ref_img.MakeRoi
import lpx.ijp.lib.registration.serial_shift_xy._

object Ijp extends LpxPlugIn {
  import lpx.ijp.lib.LpxGenericDialog.Choice

  /**
   * Every symbol here has a case in config's final match. A new symbol without a case would fail
   * there with a MatchError.
   */
  private val modeBase = Seq(
    'deform2d__,
    'serialShiftXy,
    'cmpRefImg__,
    'morphing__,
    'shiftRgb__,
    'regByPolygonRoi__,
    'regByTriangleRoi__,
    'regByPointRoi__,
    'regByRot__,
    'autoHorizoner__,
    'horizoner
  )
  private val modeAvailable = 
    // stackReg__ is offered only when looking the class up by name gives a non-None result. This
    // way the reflective call under stackReg__ has a class to load.
    if(lpx.ijp.lib.Util.exc2none(Class.forName(Common.stkRegClassName)) != None) modeBase ++ Seq('stackReg__)
    else modeBase
  private val mode = arg("mode", modeAvailable)

  /**
   * Label entries that only group the dialog's fields. Their values are never read.
   */
  private val sep1 = arg("-- serialShiftXy --")
  private val ssxyMode = arg(
    "ssxyMode",
    Seq('getShiftMap, 'useShiftMap, 'bestPath, 'savePsdUseShiftMap, 'savePsdBestPath)
  )
  private val calcMethod = arg("calcMethod", Seq('pso, 'full))
  private val overlapRatioN = arg("overlapRatioN", .1)
  private val overlapRatioE = arg("overlapRatioE", .1)
  private val overlapRatioS = arg("overlapRatioS", .1)
  private val overlapRatioW = arg("overlapRatioW", .1)
  private val calcScale = arg("calcScale(get*/*bestPath)", 1.0)
  private val shiftMap = arg("shiftMap(*useShiftMap)", Choice.empty)
  private val drawScale = arg("drawScale(*useShiftMap/*bestPath)", 1.0)
  private val tileAs = arg("tileAs(useShiftMap/bestPath)", Seq('slice, 'stack))
  private val simGiven = arg("similarity", lpx.ijp.lib.registration.similarities.Common.syms)
  /**
   * Passed as an unparsed string to the PSO-based classes.
   */
  private val psoArg = arg("psoArg(calcMethod:pso)", "s 100 100 - - - - - f 1 f")
  private val step = arg("step(calcMethod:full)", 1)

  private val cmpRefMode = arg("cmpRefMode", Seq('calc, 'makeRoi))
  private val refImg = arg("refImg", Choice.empty)

  private val sepCmp1 = arg("-- calc --")
  private val cmpRefCalc = arg("cmpRefCalc", Seq('all, 'pso))
  private val debug = arg("debug", false)

  private val sepCmp2 = arg("-- makeRoi --")
  private val simMapImg = arg("simMapImg", Choice.empty)
  private val overlapThr = arg("overlapThr", .8)
  private val numRois = arg("numRois", 1)
  /**
   * Zero or negative means the reference image's size, as resolved in the makeRoi branch.
   */
  private val roiWidth = arg("roiWidth", -1)
  private val roiHeight = arg("roiHeight", -1)

  private val morphoMapDx = arg("morphoMapDx", Choice.empty)
  private val morphoMapDy = arg("morphoMapDy", Choice.empty)

  private val obj = arg("obj", Seq('x60oilBin1, 'userDefined))
  private val dxR = arg("dxR", 0.0)
  private val dyR = arg("dyR", 0.0)
  private val dxG = arg("dxG", 0.0)
  private val dyG = arg("dyG", 0.0)
  private val dxB = arg("dxB", 0.0)
  private val dyB = arg("dyB", 0.0)
  private val subPixel = arg("subPixel", false)

  def config(argStr: String) = runWithRgb {imp =>
    // Window list of all open images, with the current image placed last. Every image-choice index
    // below refers to this list.
    val wl = WinList.all.toLast(imp)
    // Refilled before input so that the choice lists the windows open now.
    shiftMap.resetChoice(wl)
    // This first dialog covers only the mode and the serialShiftXy fields. cmpRefImg, morphing and
    // shiftRgb ask for their own fields later.
    input(mode ,
      sep1, ssxyMode , calcMethod ,
      overlapRatioN , overlapRatioE , overlapRatioS , overlapRatioW ,
      calcScale , shiftMap , drawScale , tileAs ,
      simGiven , psoArg , step ,
      overwrite
    )

    val sim = lpx.ijp.lib.registration.similarities.Common.fromSym(simGiven.getSym)

    val overlaps = new Overlap(overlapRatioN(), overlapRatioE(), overlapRatioS(), overlapRatioW())

    // Both branches are identical except for the PSO argument. Some(psoArg) selects PSO search,
    // and None selects the full search using step. tileAs 'stack is passed as a Boolean.
    def instantiateByCalcMethod: BestPath = {
      calcMethod.getSym match {
        case 'pso =>
          new BestPath(sim, overlaps, step(), Some(psoArg()), calcScale(), drawScale(), tileAs.getSym == 'stack)
        case 'full =>
          new BestPath(sim, overlaps, step(), None, calcScale(), drawScale(), tileAs.getSym == 'stack)
      }
    }

    def instantiateByTileAs: ProcBase = {
      // The chosen shift-map image is read as a stack. The per-slice shifter is then returned as
      // is for 'slice, or wrapped for 'stack.
      val istShiftMap = UtilImg.imp2ist(wl.getImp(shiftMap().idx))
      val toSli = new UseShiftMapToSli(istShiftMap, overlaps, drawScale())
      tileAs.getSym match {
        case 'slice => toSli
        case 'stack => new UseShiftMapToStk(toSli)
      }
    }

    // A file dialog is handed to SavePsd as a callback for choosing the ImageMagick convert
    // command.
    def getImageMagickConverterCmd = {
      SavePsd.getImageMagickConverterCmd { () =>
        UtilFile.selectByDialog("select convert command of ImageMagick", "r")
      }
    }

    def getPsdDstFilename = {
      UtilFile.selectByDialog("specify destination PSD filename", "w")
    }

    // The value of this match is config's result, the processor for the chosen mode.
    mode.getSym match {
      case 'serialShiftXy =>
        ssxyMode.getSym match {
          case 'getShiftMap =>
            calcMethod.getSym match {
              case 'pso =>
                new GetShiftMapPso(sim, overlaps, psoArg(), calcScale())
              case 'full =>
                new GetShiftMapFull(sim, overlaps, step(), calcScale())
            }
          case 'useShiftMap =>
            instantiateByTileAs
          case 'bestPath =>
            instantiateByCalcMethod
          case 'savePsdUseShiftMap =>
            // Dialogs run in this order: the converter command, then the destination file, before
            // the shift map is read.
            val imagickConvCmd = getImageMagickConverterCmd
            val dstFilename = getPsdDstFilename
            val istShiftMap = UtilImg.imp2ist(wl.getImp(shiftMap().idx))
            val shifter = new UseShiftMapToSli(istShiftMap, overlaps, drawScale())
            new SavePsdUseShiftMap(shifter, imagickConvCmd, dstFilename)
          case 'savePsdBestPath =>
            val imagickConvCmd = getImageMagickConverterCmd
            val dstFilename = getPsdDstFilename
            new SavePsdBestPath(instantiateByCalcMethod, imagickConvCmd, dstFilename)
        }
      case 'cmpRefImg__ =>
        refImg.resetChoice(wl)

        // The similarity-map choices come from a separate window list built from the current
        // image, again with it placed last.
        val wlSimMap = WinList.getSameXy_z1(imp).toLast(imp)
        simMapImg.resetChoice(wlSimMap)

        input(cmpRefMode, refImg,
          sepCmp1, cmpRefCalc, simGiven, psoArg, step , debug,
          sepCmp2, simMapImg, overlapThr, numRois, roiWidth, roiHeight)

        // Rebuilt because the second dialog can change the similarity choice made in the first.
        val sim = lpx.ijp.lib.registration.similarities.Common.fromSym(simGiven.getSym)

        // A def, so the reference image is fetched each time it is used. In makeRoi it is used
        // only for its size.
        def getTemplate = UtilImg.imp2ip(wl.getImp(refImg().idx))

        cmpRefMode.getSym match {
          case 'calc =>
            cmpRefCalc.getSym match {
              case 'all =>
                new All(getTemplate, sim, step())
              case 'pso =>
                new Pso(getTemplate, sim, psoArg(), debug())
            }
          case 'makeRoi =>
            def getSimMap = UtilImg.imp2ip(wlSimMap.getImp(simMapImg().idx))
            val (w, h) = UtilImg.dim(getTemplate)
            // For example, roiWidth -1 with a 64-pixel-wide reference gives 64.
            val wDef = if(roiWidth() <= 0) w else roiWidth()
            val hDef = if(roiHeight() <= 0) h else roiHeight()
            new MakeRoi(getSimMap, overlapThr(), numRois(), wDef, hDef)
        }
      case 'morphing__ =>
        // Both displacement maps are chosen from one window list built from the current image.
        // They are read as stacks for Morphing.
        val wlMorpho = WinList.getSameXyz(imp).toLast(imp)
        morphoMapDx.resetChoice(wlMorpho)
        morphoMapDy.resetChoice(wlMorpho)
        input(morphoMapDx, morphoMapDy)
        new Morphing(
          UtilImg.imp2ist(wlMorpho.getImp(morphoMapDx().idx)),
          UtilImg.imp2ist(wlMorpho.getImp(morphoMapDy().idx))
        )
      case 'shiftRgb__ ⇒
        // Throws IllegalArgumentException before any dialog if the image is not RGB.
        require(ImgC.is(imp), "RGB image required")
        input(obj, dxR, dyR, dxG, dyG, dxB, dyB, subPixel, overwrite)
        obj.getSym match {
          case 'userDefined ⇒
            new RgbShifter(dxR(), dyR(), dxG(), dyG(), dxB(), dyB(), subPixel())
          case 'x60oilBin1 ⇒
            // Preset offsets for this objective: only green moves, by (-3, +2).
            new RgbShifter(0, 0, -3, +2, 0, 0, subPixel())
          case _ ⇒ throw new IllegalArgumentException("unknown obj")
        }
      // wrappers ---------------------------------------------------------------
      case 'deform2d__ =>
        // Wrapper modes hand the same argument string to another plugin through ProcPlg.
        new ProcPlg(lpx.ijp.plg.deform2d.Ijp, argStr)
      case 'regByPolygonRoi__ =>
        new ProcPlg(lpx.ijp.plg.reg_by_pol.Ijp, argStr)
      case 'regByTriangleRoi__ =>
        new ProcPlg(lpx.ijp.plg.reg_by_tri.Ijp, argStr)
      case 'regByPointRoi__ =>
        new ProcPlg(lpx.ijp.plg.reg_by_point.Ijp, argStr)
      case 'regByRot__ =>
        new ProcPlg(lpx.ijp.plg.reg_by_rot.Ijp, argStr)
      case 'autoHorizoner__ =>
        new ProcPlg(lpx.ijp.plg.auto_horizoner.Ijp, argStr)
      case 'horizoner =>
        // Requires a straight-line selection. The angle from the line's endpoints becomes the
        // Horizoner's rotation angle.
        val roi = UtilRoi.getStraightLine(imp)
        require(roi != None, "straight line selection required")
        val line = roi.get.asInstanceOf[Line]
        new Horizoner(line.getAngle(line.x1, line.y1, line.x2, line.y2))
      case 'stackReg__ =>
        // Loads the class by name, creates it with its no-argument constructor and invokes run
        // reflectively. The block returns Unit.
        new ProcFun(() => {
          val c = Class.forName(Common.stkRegClassName)
          c.getMethod("run").invoke(c.newInstance())
          ()
        })
    }

  }

}
