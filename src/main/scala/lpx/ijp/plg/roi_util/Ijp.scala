/*
 * Runs one ImageJ ROI operation per pass, picked by a mode in a dialog. The operations paint,
 * measure, select, sample, convert, move, annotate and print ROIs of the current image and the ROI
 * manager. config shows the dialog, turns the generic number fields into rounded integer copies,
 * builds the register that receives any new ROIs, and calls run. When repeat is ticked, config
 * loops back to the dialog. run resolves the image, stack and target ROIs only when the chosen
 * branch needs them. The two measuring modes write one tab-separated row per target ROI to a
 * results window.
 */
package lpx.ijp.plg.roi_util

import ij.{IJ, ImageStack}
import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.plg.color.Rgb2ColorSpace
import lpx.ijp.lib.UtilIj._
import lpx.ijp.lib.rng.RngBase

/**
 * Plug-in object whose dialog fields are held as vals and read back after each input call.
 */
object Ijp extends LpxPlugIn {
  /**
   * Choices offered in the mode dialog, in this order; the numbered trailing comments mark list
   * positions for counting.
   */
  private val modeList = Seq(
    'nop             ,
    'fillDouble      ,
    'drawDouble      ,
    'drawPointDouble ,
    'fillRgb         ,
    'drawRgb         , //5
    'measureShapeAndIntensity         ,
    'measureColor    ,
    'stepFill        ,
    'mkMask          ,
    'applyMask       , //10
    'crop            ,

    'selAll       ,
    'selNo        ,
    'selRev       ,
    'selByAnn     , //15
    'selByZ       ,
    'selRnd       ,
    'selIdx       ,
    'selTopToFirstSel    ,
    'selFirstSelToBottom ,
    'selBetweenSel,
    'selByOverlapTo      ,
    'selByContainedIn    ,
    'selOutOfCurImgAsBox ,

    'delFromMgr   ,
    'digitWidth   ,
    'moveToTop    ,
    'moveToBottom ,
    'annRename    ,
    'annClear   ,
    'annReplace ,

    'load         ,
    'stkSmpl      ,
    'stkSmplWithSliceLabel,
    'tileSmpl2d,
    'tileSmpl3d   ,
    'tileSmpl3dContainedIn,
    'rndSmpl      ,
    'blob2pts     ,
    'ptsFromInt   ,
    'sortInMgr    ,
    'split        ,
    'pt2sq        ,
    'any2pt       ,
    'scaleAsSqRoi,
    'scalePtRoi   ,
    'scalePolygonRoi,
    'scaleToSqAndCrop,
    'mkEmptyStkByZ ,

    'setCoor,
    'setCoorX  ,
    'setCoorY  ,
    'setCoorZ  ,
    'addCoor  ,
    'addCoorX  ,
    'addCoorY  ,
    'addCoorZ  ,
    'incCoor  ,
    'incCoorX  ,
    'incCoorY  ,
    'incCoorZ  ,

    'setWidthAndHeightOfRectangle,

    'toShape      ,
    'shapeOr ,
    'shapeAnd,
    'shapeNot,
    'shapeSeparate,

    'area,

    'loadCsvAsRoiAnn_,

    'subtitleToAnn,

    'writeNameAndStr,
    'writeName,
    'writeStr  ,
    'writeRoiZ ,
    'writeAnn  ,
    'writeAnnSet,
    'writeInfoStrLines,

    'overwriteAnnFromFile_,

    'testCrop,
    'avg0sd1,

    'fillHole,

    'chainCode4get,
    'chainCode8get,
    'blob4get     ,
    'blob8get     ,
    'toXyzCoor    ,
    'randomBlock_
  )

  private val mode           = arg("mode", modeList)
  private val str1           = arg("str1", "")
  private val str2           = arg("str2", "")
  /**
   * num1 to num4 are generic numbers whose meaning depends on the mode, for example RGB components
   * for fillRgb or offsets for addCoor.
   */
  private val num1           = arg("num1", 0.0)
  private val num2           = arg("num2", 0.0)
  private val num3           = arg("num3", 0.0)
  private val num4           = arg("num4", 0.0)
  /**
   * A label-only entry that heads the fields used by the tile, random, pt2sq and scale-to-square
   * modes.
   */
  private val sep1           = arg("-- tileSmpl*/rndSmpl*/pt2sq/scaleToSq* --")
  private val tileSize       = arg("tileSize", 32)
  private val tileStep       = arg("tileStep", 32)
  private val rndSeed        = arg(" rnd_seed", -1)
  private val convBorder  = arg(" pt2sq_convBordered", true)
  /**
   * Chooses which ROIs a mode acts on; the symbol is resolved inside run, either into RoiZ values
   * or into a manager-level target object.
   */
  private val roiTarget      = arg("roiTarget" , RoiZ.syms)
  /**
   * Decides whether produced ROIs go to the ROI manager or to the current image; see roiReg below.
   */
  private val addToMgr       = arg("addToMgr"  , true)
  private val repeat         = arg("repeat"    , false)
  def config(argStr : String) : Option[() => Any] = {
    // Loop flag, so the dialog runs at least once.
    var conf = true
    while (conf) {
      // Shows the selected and total ROI manager counts, e.g. "3/10". It is rebuilt on every pass,
      // so it reflects changes made by the previous run.
      val roiInfo = "%s/%s".format(UtilRoiMgr.Sel.size, UtilRoiMgr.All.size)
      input(
        arg(roiInfo), mode,
        str1, str2,
        num1, num2, num3, num4,
        sep1, tileSize, tileStep, rndSeed, convBorder,
        sep0, roiTarget, addToMgr, overwrite,
        repeat
      )

      // Reads every field after the dialog closes, so each pass uses the values just entered.
      val (double1, double2, double3, double4) = (num1.apply, num2.apply, num3.apply, num4.apply)
      // Rounds half up before narrowing, so 2.5 becomes 3 and 2.4 becomes 2; modes that want whole
      // numbers use these, others use the doubles.
      val (int1,    int2,    int3,    int4   ) = (double1.round.toInt, double2.round.toInt, double3.round.toInt, double4.round.toInt)
      // New ROIs made by a mode are handed to this register. With addToMgr they are added to the
      // manager and str1 is passed to its constructor; otherwise the current-image register is
      // used.
      val roiReg  = if (addToMgr.apply) new RoiRegisterToMgrAddition(str1.apply) else RoiRegisterToCur
      run(mode.getSym, roiTarget.getSym, roiReg, str1.apply, str2.apply, int1, int2, int3, int4, double1, double2, double3, double4, tileSize.apply, tileStep.apply, rndSeed.apply)
      // With repeat ticked, the dialog reopens after the run finishes.
      conf = repeat.apply
    }
    // No deferred action is returned; all work is already done inside the loop.
    None
  }

  /**
   * Matches the mode symbol to its operation. Modes that produce images pass the result to show,
   * and modes that produce ROIs pass each one to roiReg.
   */
  private def run(mode : Symbol, tgtSym : Symbol, roiReg : RoiRegister, str1 : String, str2 : String, int1 : Int, int2 : Int, int3 : Int, int4 : Int, double1 : Double, double2 : Double, double3 : Double, double4 : Double, tileSize : Int, tileStep : Int, rndSeed : Int) {
    // Displays a result stack by creating or overwriting a window tied to the current image.
    def show(istNew : ImageStack, title : String) { createOrOverwrite(imp, istNew, title, None, None) }
    // The lazy vals below are evaluated only on first use, so branches such as the selection modes
    // never query the current image or resolve target ROIs.
    lazy val rnd     = RngBase(rndSeed)
    lazy val imp     = IJ.getImage
    lazy val ip      = imp.getProcessor
    lazy val ist     = imp.getStack
    lazy val tgtRzs  = RoiZ.fromSym(tgtSym, imp)
    lazy val tgt     = UtilRoiMgr.tgtSym2obj(tgtSym)
    // Packs int1, int2 and int3 as red, green and blue into one int colour for fillRgb and
    // drawRgb; num1=255 with num2=num3=0 gives int1=255, 0, 0.
    lazy val rgb     = new UtilColorSpace.Rgb(int1, int2, int3).toInt
    // Coordinate editor over the target ROIs, writing its results through roiReg.
    lazy val coorChg = new CoorChg(tgtRzs, roiReg)

    mode match {
      case Symbol("nop")             =>
      case Symbol("fillDouble")      => show(new Painter(tgtRzs).fill(ist, double1), "fill")
      case Symbol("drawDouble")      => show(new Painter(tgtRzs).draw(ist, double1), "draw")
      case Symbol("drawPointDouble") => show(new Painter(tgtRzs).drawPoint(ist, double1.toFloat), "drawPoint")
      // The RGB modes paint onto a copy from ImgC.dupIst, while the double modes pass ist itself
      // to the painter.
      case Symbol("fillRgb")         => show(new Painter(tgtRzs).fill(ImgC.dupIst(ist, false), rgb), "fill")
      case Symbol("drawRgb")         => show(new Painter(tgtRzs).draw(ImgC.dupIst(ist, false), rgb), "draw")

      case Symbol("measureShapeAndIntensity") => runMeasureShapeAndIntensityMode(tgtRzs, ist)

      case Symbol("measureColor") => runMeasureColor(tgtRzs, ist)

      case Symbol("stepFill") => show(new Painter(tgtRzs).stepFill(ist), "stepFill")
      case Symbol("mkMask")   => show(new Painter(tgtRzs).mask(ist), "mask")
      case Symbol("applyMask")=> show(new Painter(tgtRzs).applyMask(ist, double1), "apmask")
      case Symbol("crop") => show(new Cropper(tgtRzs).crop(ist), "cr")

      case Symbol("selAll")                 => UtilRoiMgr.setSelectionAll(true)
      case Symbol("selNo")                  => UtilRoiMgr.setSelectionAll(false)
      case Symbol("selRev")                 => UtilRoiMgr.reverseSelection
      case Symbol("selByAnn")               => UtilRoiMgr.selectByAnn(str1)
      case Symbol("selByAnnSub")            => UtilRoiMgr.selectByAnnSubstr(str1)
      case Symbol("selByZ")                 => UtilRoiMgr.selectByZ(int1)
      case Symbol("selRnd")                 => Common.selectByRnd(int1, rnd)
      case Symbol("selIdx")                 => UtilRoiMgr.selectByIdx(int1)
      case Symbol("selTopToFirstSel")       => Selector.topToFirstSel
      case Symbol("selFirstSelToBottom")    => Selector.firstSelToBottom
      case Symbol("selBetweenSel")          => Selector.betweenSel
      // The Selector calls return a count, which is printed as e.g. "4 selected".
      case Symbol("selByOverlapTo")         => writeln("%s selected".format(Selector.byOverlapTo(ist)))
      case Symbol("selByContainedIn")       => writeln("%s selected".format(Selector.byContainedIn(ist)))
      // Uses the stack's width, height and slice count as the box that ROIs are tested against.
      case Symbol("selOutOfCurImgAsBox")    => writeln("%s selected".format(Selector.outOfNumXyzAsBox(ist.getWidth, ist.getHeight, ist.getSize)))

      case Symbol("delFromMgr")   => tgt.delFromMgr
      case Symbol("digitWidth")   => tgt.setDigitWidth(int1)
      case Symbol("moveToTop")    => tgt.moveInMgr(true)
      case Symbol("moveToBottom") => tgt.moveInMgr(false)
      case Symbol("annRename")    => tgt.renameAnn(str1)
      case Symbol("annClear")     => tgt.renameAnn("")
      case Symbol("annReplace")   => tgt.replaceAnn(str1, str2)
      // Asks for a zip file through a dialog and passes the chosen path to the ROI manager's open
      // command.
      case Symbol("load")         => UtilRoiMgr.mgr.runCommand("open", UtilFile.selectByDialog("zip", "r"))

      case Symbol("stkSmpl")      => StkSmpl.procStk(roiReg, ist, false)
      case Symbol("stkSmplWithSliceLabel") => StkSmpl.procStk(roiReg, ist, true)
      case Symbol("tileSmpl2d") => {
        // The current slice number is 1-based, like ImageStack.getProcessor. The 0-based index is
        // passed separately, so slice 3 gives processor 3 and z index 2.
        val z = imp.getCurrentSlice
        TileSmpl.procSli(roiReg, ist.getProcessor(z), z - 1, tileSize, tileStep)}
      case Symbol("tileSmpl3d")   => TileSmpl.procStk(roiReg, ist, tileSize, tileStep)
      case Symbol("tileSmpl3dContainedIn")   => TileSmplContainedIn.procStk(roiReg, ist, tileSize, tileStep)
      // tileSize is used for both width and height, and int1 sets how many squares are drawn with
      // rnd; each square is registered.
      case Symbol("rndSmpl")      => RndSmpl.getSqZs(ist, tileSize, tileSize, int1)(rnd).foreach(roiReg(_))
      case Symbol("blob2pts")     => Blob2Pts(roiReg, ist)
      // For each slice, collects pixel groups whose float intensities lie in the range double1 to
      // double2, and registers each as a point ROI.
      case Symbol("ptsFromInt")   => PixGrp.getByFloatIntensityRangeForeachSlice(ist, double1, double2).foreach{pgz => roiReg(pgz.toIjPointRoi)}
      case Symbol("sortInMgr")    => Sort.sortInMgr(tgt)
      // Every target ROI is split into parts, and each part is registered separately.
      case Symbol("split")        => for (rSrc <- tgt.rois; rDst <- UtilRoi.splitRoi(rSrc)) roiReg(rDst)

      // Uses the current slice's processor, tileSize and the border flag when turning targets into
      // squares.
      case Symbol("pt2sq")          => Pt2Sq.addConverted(tgt, roiReg, imp.getProcessor, tileSize, convBorder.apply)
      case Symbol("any2pt")         => Any2Pt.addConverted(tgt, roiReg)

      case Symbol("scaleAsSqRoi")   => ScaleAsSqRoi.proc(tgt, roiReg, double1)
      case Symbol("scalePtRoi")     => ScalePtRoi.proc(tgt, roiReg, double1)
      case Symbol("scalePolygonRoi") => ScalePolygonRoi.proc(tgt, roiReg, double1)

      case Symbol("scaleToSqAndCrop") => show(new ScaleToSqAndCrop(tgtRzs).proc(ist, tileSize, imp.getTitle), "ssc")
      case Symbol("mkEmptyStkByZ")    => show(EmptyStkMakerByZ(ist, tgtRzs), "empByZ")

      // Some marks an axis to overwrite and None leaves it unchanged; str1 is forwarded with every
      // coordinate call.
      case Symbol("setCoor")                   => coorChg.set(Some(int1), Some(int2), Some(int3), str1)
      case Symbol("setCoorX")                  => coorChg.set(Some(int1), None      , None      , str1)
      case Symbol("setCoorY")                  => coorChg.set(None      , Some(int1), None      , str1)
      case Symbol("setCoorZ")                  => coorChg.set(None      , None      , Some(int1), str1)
      // The add variants pass 0 for untouched axes, so addCoorY with num1=5 calls add(0, 5, 0,
      // str1).
      case Symbol("addCoor")                   => coorChg.add(int1      , int2      , int3      , str1)
      case Symbol("addCoorX")                  => coorChg.add(int1      , 0         , 0         , str1)
      case Symbol("addCoorY")                  => coorChg.add(0         , int1      , 0         , str1)
      case Symbol("addCoorZ")                  => coorChg.add(0         , 0         , int1      , str1)
      // Same Some/None pattern as setCoor, but routed to setByIncrement.
      case Symbol("incCoor")                   => coorChg.setByIncrement(Some(int1), Some(int2), Some(int3), str1)
      case Symbol("incCoorX")                  => coorChg.setByIncrement(Some(int1), None      , None      , str1)
      case Symbol("incCoorY")                  => coorChg.setByIncrement(None      , Some(int1), None      , str1)
      case Symbol("incCoorZ")                  => coorChg.setByIncrement(None      , None      , Some(int1), str1)
      case Symbol("setWidthAndHeightOfRectangle") => coorChg.setWidthAndHeightOfRectangle(int1, int2, str1)

      // Shape operations read the target ROIs and register their results through roiReg.
      case Symbol("toShape")                 => ShapeRoiUtil.toShape(tgtRzs, roiReg)
      case Symbol("shapeOr")                 => ShapeRoiUtil.binOp('or, tgtRzs, roiReg)
      case Symbol("shapeAnd")                => ShapeRoiUtil.binOp('and, tgtRzs, roiReg)
      case Symbol("shapeXor")                => ShapeRoiUtil.binOp('xor, tgtRzs, roiReg)
      case Symbol("shapeNot")                => ShapeRoiUtil.binOp('not, tgtRzs, roiReg)
      case Symbol("shapeSeparate")           => ShapeRoiUtil.separate(tgtRzs, roiReg)

      case Symbol("area") => Area(tgtRzs)

      case Symbol("loadCsvAsRoiAnn_") => UtilRoiMgr.loadCsvAsRoiAnn(int1, UtilFile.selectByDialog("annCsv", "r"))
      case Symbol("subtitleToAnn") => SubtitleToAnn.proc(tgt, ist)

      // These write modes share one Writer, which receives the mode symbol to decide what each
      // line contains.
      case Symbol("writeNameAndStr") => new Writer(tgtRzs, mode).proc()
      case Symbol("writeName")       => new Writer(tgtRzs, mode).proc()
      case Symbol("writeStr")        => new Writer(tgtRzs, mode).proc()
      case Symbol("writeRoiZ")       => new Writer(tgtRzs, mode).proc()
      case Symbol("writeAnn")        => new Writer(tgtRzs, mode).proc()
      // Prints the target's annotation set, one entry per line, without going through Writer.
      case Symbol("writeAnnSet")     => writeln(tgt.annSet.mkString("\n"))
      case Symbol("writeInfoStrLines") => new Writer(tgtRzs, mode).proc()

      // Asks for an annotation file and passes its lines to the target as new annotations.
      case Symbol("overwriteAnnFromFile_") => tgt.overwriteAnn(UtilFile.selectByDialogAndReadlines("ann"))

      case Symbol("testCrop") => {
        // Crops the current processor with int1 to int4 and shows the result titled with those
        // numbers, e.g. "10-20-30-40".
        val processor = ImgBase(imp).crop(imp.getProcessor, int1, int2, int3, int4, false)
        UtilImg.show(processor, imp, "%s-%s-%s-%s".format(int1, int2, int3, int4))
      }

      case Symbol("avg0sd1") =>
        // The window title is the mode symbol's string form with its first character dropped.
        show(RoiProc(tgtRzs, mode, ist), mode.toString.drop(1))

      case Symbol("fillHole") => {
        // Works on the current slice's processor only, registering results through roiReg.
        FillHole.proc(tgtRzs, roiReg, ip)
      }

      // The boolean picks the connectivity (false for the 4 variant, true for the 8 variant); the
      // single result processor is wrapped into a stack for show.
      case Symbol("chainCode4get") => show(UtilImg.ip2ist(new ChainCodeFromRoi(false).get(tgtRzs, ip)), "cc4")
      case Symbol("chainCode8get") => show(UtilImg.ip2ist(new ChainCodeFromRoi(true ).get(tgtRzs, ip)), "cc8")

      case Symbol("blob4get")      => show(UtilImg.ip2ist(new BlobFromRoi(false).get(tgtRzs, ip)), "blob4")
      case Symbol("blob8get")      => show(UtilImg.ip2ist(new BlobFromRoi(true ).get(tgtRzs, ip)), "blob8")

      // Prints the target ROIs' coordinates as text.
      case Symbol("toXyzCoor")     => write(XyzCoor.toString(tgtRzs))

      case Symbol("randomBlock_")   => show(RandomBlockUtil.Dialog(tgtRzs, ist), "rndblk")
    }
  }

  /**
   * Builds 33 columns per ROI: name and box, pixel-group shape measures, fitted-ellipse values,
   * and eleven intensity statistics. Fields are joined with a tab and a space. The intensity
   * fields are added only when the ROI's z is below the slice count, so rows without them have 22
   * fields.
   */
  private def runMeasureShapeAndIntensityMode(tgtRzs : Array[RoiZ], ist : ImageStack) {
    // Fails with an IllegalArgumentException when no target ROI resolved.
    require(tgtRzs.nonEmpty, "ROI not specified")
    resultWin("RoiUtil_measureShapeAndIntensity",
      Seq("name",
      "rz.x0" , "rz.y0" , "rz.z" , "rz.numX" , "rz.numY",
      "pixGrp.size",
      "pixGrp.xsMin", "pixGrp.xsMax", "pixGrp.ysMin", "pixGrp.ysMax", "pixGrp.perimeter",
      "pixGrp.nNeighborToBorders", "pixgrp.complexity", "pixgrp.centroidX", "pixgrp.centroidY", "pixgrp.irregularity",
      "pixgrp.ellipse.xCenter", "pixgrp.ellipse.yCenter", "pixgrp.ellipse.major", "pixgrp.ellipse.minor", "pixgrp.ellipse.angle",
      "int.size", "int.min", "int.max", "int.mean", "int.median", "int.mode", "int.variance", "int.skewness", "int.kurtosis", "int.mad", "int.amad")
    ){maker =>
      // Splits the stack into per-slice processors once, so ROIs index them by their z.
      val ips = UtilImg.ist2ips(ist)
      // Image width and height are needed for counting pixels next to the image border.
      val (numX, numY, _) = UtilImg.dim(ist)
      tgtRzs.foreach{tgtRz =>
        // Fields are appended in header order; any change here must change the header too, or the
        // columns shift.
        val accs = Util.accArr[String] {acc =>
          acc += tgtRz.toString
          acc += tgtRz.x0.toString
          acc += tgtRz.y0.toString
          acc += tgtRz.z.toString
          acc += tgtRz.numX.toString
          acc += tgtRz.numY.toString
          // The pixel group of the ROI feeds all the shape, ellipse and intensity columns below.
          val pixgrp = tgtRz.toPixGrp
          acc += pixgrp.size.toString
          acc += pixgrp.xsMin.toString
          acc += pixgrp.xsMax.toString
          acc += pixgrp.ysMin.toString
          acc += pixgrp.ysMax.toString
          acc += pixgrp.getPerimeter(true).toString
          acc += pixgrp.nNeighborToBordersOfImg(numX, numY).toString
          acc += pixgrp.getComplexity.toString
          val (cx, cy) = pixgrp.getCentroid
          acc += cx.toString
          acc += cy.toString
          acc += pixgrp.getIrregularity.toString
          val ellipseFilter = pixgrp.fitEllipse
          acc += ellipseFilter.xCenter.toString
          acc += ellipseFilter.yCenter.toString
          acc += ellipseFilter.major.toString
          acc += ellipseFilter.minor.toString
          acc += ellipseFilter.angle.toString
          // z is used as a 0-based slice index; ROIs on a slice the stack lacks get a row without
          // intensity fields.
          if (tgtRz.z < ips.size) {
            val ipTgt = ips(tgtRz.z)
            val stat = pixgrp.getIntensityFeatures(ipTgt)
            acc += stat.size.toString
            acc += stat.minVal.toString
            acc += stat.maxVal.toString
            acc += stat.mean.toString
            acc += stat.median.toString
            acc += stat.mode.toString
            acc += stat.variance.toString
            acc += stat.skewness.toString
            acc += stat.kurtosis.toString
            // MAD and absolute MAD are computed from the raw intensity list, separately from the
            // stat object.
            val intensities = pixgrp.getIntensities(ipTgt)
            acc += IntensityFeatures.getMad(intensities).toString
            acc += IntensityFeatures.getAbsMad(intensities).toString}}
        maker.writeln(accs.mkString("\t "))}}
  }

  /**
   * Writes 72 columns per ROI: nine identity and centroid fields, then seven statistics for each
   * of nine channels. The channels are CIELAB L, A and B, then HSV H, S and V, then R, G and B.
   */
  private def runMeasureColor(tgtRzs : Array[RoiZ], ist : ImageStack) {
    // mean, variance, skewness, kurtosis, median, min and max of the pixel group's intensities
    def measureColorStatistics(ip : ImageProcessor, pixgrp : PixGrp) : Array[Double] = {
      // min and max of an empty sequence throw, so each pixel group here must contain at least one
      // pixel.
      val intensities = pixgrp.getIntensities(ip).map(_.toDouble)
      val (mean, variance) = Statistics.meanAndVariance(intensities)
      val skewness = Statistics.skewness(intensities)
      val kurtosis = Statistics.kurtosis(intensities)
      val median   = Statistics.median(intensities)
      // This order must match the seven per-channel header names: mean, variance, skewness,
      // kurtosis, median, min, max.
      Array(mean, variance, skewness, kurtosis, median, intensities.min, intensities.max)
    }
    require(tgtRzs.nonEmpty, "ROI not specified")
    // The colour conversions and the channel split need an RGB stack, so other types stop here.
    require(ImgC.is(ist), "RGB image required")
    resultWin("RoiUtil_measureColor",
      Seq("name", "rz.x0", "rz.y0", "rz.z", "rz.numX", "rz.numY", "pg.size", "pg.cx", "pg.cy",
      "LAB_L_mean", "LAB_L_variance", "LAB_L_skewness", "LAB_L_kurtosis", "LAB_L_median", "LAB_L_min", "LAB_L_max",
      "LAB_A_mean", "LAB_A_variance", "LAB_A_skewness", "LAB_A_kurtosis", "LAB_A_median", "LAB_A_min", "LAB_A_max",
      "LAB_B_mean", "LAB_B_variance", "LAB_B_skewness", "LAB_B_kurtosis", "LAB_B_median", "LAB_B_min", "LAB_B_max",
      "HSV_H_mean", "HSV_H_variance", "HSV_H_skewness", "HSV_H_kurtosis", "HSV_H_median", "HSV_H_min", "HSV_H_max",
      "HSV_S_mean", "HSV_S_variance", "HSV_S_skewness", "HSV_S_kurtosis", "HSV_S_median", "HSV_S_min", "HSV_S_max",
      "HSV_V_mean", "HSV_V_variance", "HSV_V_skewness", "HSV_V_kurtosis", "HSV_V_median", "HSV_V_min", "HSV_V_max",
      "RGB_R_mean", "RGB_R_variance", "RGB_R_skewness", "RGB_R_kurtosis", "RGB_R_median", "RGB_R_min", "RGB_R_max",
      "RGB_G_mean", "RGB_G_variance", "RGB_G_skewness", "RGB_G_kurtosis", "RGB_G_median", "RGB_G_min", "RGB_G_max",
      "RGB_B_mean", "RGB_B_variance", "RGB_B_skewness", "RGB_B_kurtosis", "RGB_B_median", "RGB_B_min", "RGB_B_max")
    ){maker =>
      val ips = UtilImg.ist2ips(ist)
      val (numX, numY, _) = UtilImg.dim(ist)
      tgtRzs.foreach {tgtRz =>
        val accs = Util.accArr[String] {acc =>
          acc += tgtRz.toString
          acc += tgtRz.x0.toString
          acc += tgtRz.y0.toString
          acc += tgtRz.z.toString
          acc += tgtRz.numX.toString
          acc += tgtRz.numY.toString

          val pixgrp = tgtRz.toPixGrp
          acc += pixgrp.size.toString

          val (cx, cy) = pixgrp.getCentroid
          acc += cx.toString
          acc += cy.toString

          // As in the shape measure, ROIs on a slice the stack lacks get only the first nine
          // fields.
          if (tgtRz.z < ips.size) {
            val ip                   = ips(tgtRz.z)
            // Each ROI converts its whole slice again, with a fresh converter for the CIELAB and
            // HSV conversions.
            val (ipLAB_L, ipLAB_A, ipLAB_B) = new Rgb2ColorSpace(false).procSli(ip, 'CIELAB2_speedy)
            val (ipHSV_H, ipHSV_S, ipHSV_V) = new Rgb2ColorSpace(false).procSli(ip, 'HSV)
            // The R, G and B channels come straight from the RGB processor, with no colour-space
            // conversion.
            val (ipRGB_R, ipRGB_G, ipRGB_B) = ImgC.split(ip)
            // Channels are appended in the same order as the header groups; reordering these lines
            // would mislabel the columns.
            acc ++= measureColorStatistics(ipLAB_L, pixgrp).map(_.toString)
            acc ++= measureColorStatistics(ipLAB_A, pixgrp).map(_.toString)
            acc ++= measureColorStatistics(ipLAB_B, pixgrp).map(_.toString)
            acc ++= measureColorStatistics(ipHSV_H, pixgrp).map(_.toString)
            acc ++= measureColorStatistics(ipHSV_S, pixgrp).map(_.toString)
            acc ++= measureColorStatistics(ipHSV_V, pixgrp).map(_.toString)
            acc ++= measureColorStatistics(ipRGB_R, pixgrp).map(_.toString)
            acc ++= measureColorStatistics(ipRGB_G, pixgrp).map(_.toString)
            acc ++= measureColorStatistics(ipRGB_B, pixgrp).map(_.toString)}}

        // One results row per ROI, fields joined with a tab and a space, the same as the shape
        // measure.
        maker.writeln(accs.mkString("\t "))}}
  }
}
