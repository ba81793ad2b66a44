/*
 * Builds the dialogs of one ImageJ plugin object that gathers many 2D image operations behind a
 * single choice list. config takes the current image and shows a first dialog with the top-level
 * choice and some shared fields. It then matches the chosen symbol. Some entries hand the whole
 * argument string to another plugin's config, some open a second dialog through a proc method, and
 * the rest build an operation object and pass it with the image to runBase. Dialog fields are
 * declared once as arg values on the object; each dialog calls input on its fields before reading
 * them with apply or getSym.
 */
package lpx.ijp.plg.filter2d

import ij.IJ
import ij.ImagePlus
import lpx.ijp.lib.Img16
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.LpxGenericDialog
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilColorSpace.RgbObj
import lpx.ijp.lib.UtilImg.imp2ip
import lpx.ijp.lib.UtilImg.imp2ist
import lpx.ijp.lib.WinList
import lpx.ijp.plg.susan.Denoise
import lpx.ijp.plg.susan.Edge

/**
 * Every dialog field lives as a val of this singleton, so a field such as verbose or evacExclude
 * is declared once and appears in each dialog whose input call lists it. Convolver's members are
 * imported so they can be named here without a prefix.
 */
object Ijp extends LpxPlugIn {
  import Convolver._

  /**
   * config dispatches on the symbol picked from this Seq with a match that has no default case. An
   * entry added here therefore needs its own case there, or Scala throws a MatchError when it is
   * chosen.
   */
  private val filter = arg("filter", Seq(
      'denoiseFilters__
    , 'filtersForBilevel__
    , 'thresholdOps__
    , 'bandPassOps__
    , 'lineFilters__
    , 'edgeDetectors__
    , 'cornerDetectors__
    , 'multiLevelThreshold__
    , 'texture__
    , 'morpho__
    , 'convergenceFilters__
    , 'dxdy2dirVectMag__
    , 'bgFlat__
    , 'bgSubtIj__
    , 'laplOps__
    , 'distTrfmOps__
    , 'pyramid__
    , 'susan__
    , 'noiseAdders__
    , 'nonMaxSuppress
    , 'twoPowered__
    , 'dither__
    , 'polar__
    , 'toByteNoScale
    , 'toByteSliScale
    , 'toByteStkScale
    , 'toByteWith__
    , 'toShortNoScale
    , 'toShortSliScale
    , 'toShortStkScale
    , 'toShortWith__
    , 'to12BitNoScale
    , 'to12BitSliScale
    , 'to12BitStkScale
    , 'to12BitWith__
    , 'toStkByThrFromByte__
    , 'extrapolateInt__
    , 'evacColor__
    , 'evacInt__
    , 'autoCrop__
    , 'backProj__
    , 'rotFilters__
    , 'surfLike__
    , 'waterShedSeg
    , 'dynPrgSeg__
    , 'supervisedSeg__
    , 'horizTrace__
    , 'shortestPath__
    , 'separability__
    , 'fitCircle__
    , 'shiftDif__
    , 'integ__
    , 'hough__
    , 'angleHisto__
    , 'scaleXy__
    , 'inpainting__
    , 'gvf__
    , 'vfc__
    , 'snake__
    , 'vectFld__
    , 'fftPower
    , 'fftReIm
    , 'fftAmpPhase
    , 'ifftReIm_
    , 'ifftAmpPhase_
    , 'fftAmpPhase2ReIm__
    , 'fftReIm2AmpPhase__
    , 'selfCorr
    , 'crossCorr__
    , 'swapQuadrants
    , 'monotonic__
    , 'rotate__
  ))

  /**
   * Separator label placed before the fft fields in the first dialog.
   */
  private val sep1 = arg("-- *fft* --")
  /**
   * Read as fftSwapQuadrants() only when Power, ForwardReIm, ForwardAmpPhase, InverseReIm and
   * InverseAmpPhase are built. AmpPhase2ReIm, ReIm2AmpPhase, SelfCorr and SwapQuadrants do not
   * take it.
   */
  private val fftSwapQuadrants = arg("fftSwapQuadrants", true)
  /**
   * Listed in the first dialog and again in the evacColor and evacInt dialogs, where its value is
   * passed to the constructors.
   */
  private val verbose = arg("verbose", false)
  /**
   * Starts as an empty choice. inputIstPair refills it from the windows open at that moment, each
   * time before showing it.
   */
  private val pairImg = arg("pairImg(im, phase, dy)", LpxGenericDialog.Choice.empty)

  /**
   * Low and high bounds for the toByteWith, toShortWith and to12BitWith conversions. inputLowHi
   * shows them and returns them as a pair in this order.
   */
  private val lowIntensity = arg("lowIntensity", 0.0)
  private val hiIntensity  = arg("hiIntensity", 255.0)

  /**
   * argStr is forwarded unchanged to every delegated plugin config. IJ.getImage runs before any
   * dialog; ImageJ aborts the command there with an error when no image is open, so every branch
   * needs an open image, delegated ones included.
   */
  override def config(argStr: String) = {
    val imp = IJ.getImage

    // asks for the paired image among all windows and returns its stack
    def inputIstPair = {
      // The window list is held in a local so that the index chosen in the dialog is looked up in
      // the very list the choice was built from.
      val winList = WinList.all
      pairImg.resetChoice(winList)
      input(pairImg)
      // imp2ist turns the chosen window into its stack. The two-image operations take it as their
      // second input: DxDy2DirVectMag, the inverse FFTs and the amp/phase converters.
      imp2ist(winList.getImp(pairImg().idx))
    }

    // Shows a small second dialog with just the two bounds and returns (low, high). Being a def,
    // it opens only in a branch that calls it.
    def inputLowHi = {
      input(lowIntensity, hiIntensity)
      (lowIntensity(), hiIntensity())
    }

    // First dialog. These fields must be input before filter.getSym and fftSwapQuadrants() are
    // read below, since reading happens after the user has answered.
    input(filter, sep1, fftSwapQuadrants, sep0, verbose, overwrite)

    (filter.getSym) match {
      // A branch with its own sub-dialog goes through a proc method. That method shows the dialog
      // and then calls runBase itself.
      case 'denoiseFilters__        => procDenoiseFilters(imp)
      case 'filtersForBilevel__     => procFiltersForBilevel(argStr, imp)
      // Delegation: the target plugin's config receives the same argStr as this one.
      case 'thresholdOps__          => lpx.ijp.plg.threshold.Ijp.config(argStr)
      case 'bandPassOps__           => lpx.ijp.plg.band_pass.Ijp.config(argStr)
      case 'lineFilters__           => procLineFilters(imp)
      case 'edgeDetectors__         => procEdgeDetectors(argStr, imp)
      case 'cornerDetectors__       => lpx.ijp.plg.corner.Ijp.config(argStr)
      case 'multiLevelThreshold__   => lpx.ijp.plg.multi_threshold.Ijp.config(argStr)
      case 'texture__               => procTexture(argStr)
      case 'morpho__                => lpx.ijp.plg.morpho.Ijp.config(argStr)
      case 'convergenceFilters__    => lpx.ijp.plg.convergence.Ijp.config(argStr)
      // Needs a second image: inputIstPair opens the window-choice dialog while DxDy2DirVectMag's
      // argument is evaluated, and that window's stack becomes the pair input.
      case 'dxdy2dirVectMag__       => runBase (imp, false,          new DxDy2DirVectMag(inputIstPair))
      case 'bgFlat__                => lpx.ijp.plg.bg_flat.Ijp.config(argStr)
      case 'bgSubtIj__              => procBgSubtIj(imp)
      case 'laplOps__               => procLaplOps(imp)
      case 'distTrfmOps__           => lpx.ijp.plg.dist_trfm.Ijp.config(argStr)
      case 'pyramid__               => lpx.ijp.plg.pyramid.Ijp.config(argStr)
      case 'susan__                 => lpx.ijp.plg.susan.Ijp.config(argStr)
      case 'noiseAdders__           => lpx.ijp.plg.noise.Ijp.config(argStr)
      case 'nonMaxSuppress          => runBase (imp, false, NonMaxSuppress)
      // TwoPowered is built from the image itself rather than from dialog values.
      case 'twoPowered__            => runBase (imp, false, TwoPowered.fromImp(imp))
      case 'dither__                => procDither(imp)
      case 'polar__                 => lpx.ijp.plg.polar.Ijp.config(argStr)
      // The NoScale, SliScale and StkScale presets take no parameters, so these branches run with
      // no second dialog.
      case 'toByteNoScale           => runBase (imp, false,  ToByteType.NoScale)
      case 'toByteSliScale          => runBase (imp, false,  ToByteType.SliScale)
      case 'toByteStkScale          => runBase (imp, false,  ToByteType.StkScale)
      // new ToByteType.With(_: Double, _: Double) is a two-argument function. tupled lets it take
      // the (low, high) pair from inputLowHi; with the defaults this builds With(0.0, 255.0).
      case 'toByteWith__            => runBase (imp, false, (new ToByteType.With(_: Double, _: Double)).tupled(inputLowHi))
      case 'toShortNoScale          => runBase (imp, false,  ToShortType.NoScale)
      case 'toShortSliScale         => runBase (imp, false,  ToShortType.SliScale)
      case 'toShortStkScale         => runBase (imp, false,  ToShortType.StkScale)
      // Same tupled pattern as toByteWith, building ToShortType.With from the low/high pair.
      case 'toShortWith__           => runBase (imp, false, (new ToShortType.With(_: Double, _: Double)).tupled(inputLowHi))
      case 'to12BitNoScale          => runBase (imp, false, To12BitType.NoScale)
      case 'to12BitSliScale         => runBase (imp, false, To12BitType.SliScale)
      case 'to12BitStkScale         => runBase (imp, false, To12BitType.StkScale)
      // Same tupled pattern again, for To12BitType.With.
      case 'to12BitWith__           => runBase (imp, false,(new To12BitType.With(_: Double, _: Double)).tupled(inputLowHi))
      case 'toStkByThrFromByte__    => procToStkByThrFromByte(imp)
      case 'extrapolateInt__        => procExtrapolateInt(imp)
      case 'evacColor__             => procEvacColor(imp)
      case 'evacInt__               => procEvacInt(imp)
      case 'autoCrop__              => procAutoCrop(imp)
      case 'backProj__              => lpx.ijp.plg.back_prj     .Ijp.config(argStr)
      case 'rotFilters__            => lpx.ijp.plg.rot_filter   .Ijp.config(argStr)
      case 'surfLike__              => lpx.ijp.plg.surf_like    .Ijp.config(argStr)
      case 'waterShedSeg            => lpx.ijp.plg.water_shed   .Ijp.config(argStr)
      case 'dynPrgSeg__             => lpx.ijp.plg.dyn_prg_seg  .Ijp.config(argStr)
      case 'supervisedSeg__         => lpx.ijp.plg.supervised_seg.Ijp.config(argStr)
      case 'shortestPath__          => lpx.ijp.plg.shortest_path.Ijp.config(argStr)
      case 'separability__          => lpx.ijp.plg.separability .Ijp.config(argStr)
      case 'fitCircle__             => lpx.ijp.plg.fit_circle   .Ijp.config(argStr)
      case 'shiftDif__              => lpx.ijp.plg.shift_dif    .Ijp.config(argStr)
      case 'integ__                 => lpx.ijp.plg.integ        .Ijp.config(argStr)
      case 'hough__                 => lpx.ijp.plg.hough        .Ijp.config(argStr)
      case 'angleHisto__            => lpx.ijp.plg.angle_histo  .Ijp.config(argStr)
      case 'scaleXy__               => procScaleXy(imp)
      case 'inpainting__            => procInpainting(imp)
      case 'gvf__                   => lpx.ijp.plg.gvf         .Ijp.config(argStr)
      case 'vfc__                   => lpx.ijp.plg.vfc         .Ijp.config(argStr)
      case 'snake__                 => lpx.ijp.plg.snake       .Ijp.config(argStr)
      case 'vectFld__               => lpx.ijp.plg.vect_fld    .Ijp.config(argStr)
      // Forward transforms read only the swap flag from the first dialog and need no second image.
      case 'fftPower                => runBase (imp, false,         new Fft2d.Power(fftSwapQuadrants()))
      case 'fftReIm                 => runBase (imp, false,         new Fft2d.ForwardReIm(fftSwapQuadrants()))
      case 'fftAmpPhase             => runBase (imp, false,         new Fft2d.ForwardAmpPhase(fftSwapQuadrants()))
      // Inverse transforms combine the current image with the stack chosen in inputIstPair's
      // dialog. The swap flag from the first dialog is passed along with it.
      case 'ifftReIm_               => runBase (imp, false,         new Fft2d.InverseReIm(inputIstPair, fftSwapQuadrants()))
      case 'ifftAmpPhase_           => runBase (imp, false,         new Fft2d.InverseAmpPhase(inputIstPair, fftSwapQuadrants()))
      // The amp/phase and re/im converters also pair two stacks but take no swap flag.
      case 'fftAmpPhase2ReIm__      => runBase (imp, false,         new Fft2d.AmpPhase2ReIm(inputIstPair))
      case 'fftReIm2AmpPhase__      => runBase (imp, false,         new Fft2d.ReIm2AmpPhase(inputIstPair))
      // SelfCorr and SwapQuadrants are parameterless objects applied to the current image alone.
      case 'selfCorr                => runBase (imp, false,         Fft2d.SelfCorr)
      // Cross-correlation needs a template image, which procCrossCorr asks for.
      case 'crossCorr__             => procCrossCorr(imp)
      case 'swapQuadrants           => runBase (imp, false,         Fft2d.SwapQuadrants)
      case 'monotonic__             => lpx.ijp.plg.monotonic.Ijp.config(argStr)
      case 'rotate__                => procRotate(imp)
    }
  }

  /**
   * Denoise choices. The match in procDenoiseFilters has a case for each symbol listed here.
   */
  private val denoiseMode = arg("denoiseMode", Seq(
      'gauss
    , 'arithMean
    , 'alphaTrimmedMean
    , 'geomMean
    , 'harmonicMean
    , 'weightedMedian
    , 'truncMedian
    , 'gradInvWeightedOp
    , 'susan
    , 'bilat
    , 'impulseNoiseReduction
    , 'removeIsolated
    , 'roundNearZero
    , 'ijMean
    , 'ijMedian
    , 'ijMin
    , 'ijMax
    , 'ijVariance
    , 'infMax
    , 'infMin
    , 'minCircle
    , 'maxCircle
    , 'sizeCircle
    , 'meanCircle
    , 'varianceCircle
    , 'stddevCircle
    , 'skewnessCircle
    , 'kurtosisCircle
    , 'rangeCircle
    , 'vectLenCircle
    , 'medianCircle
    , 'modeCircle
    , 'madCircle
    , 'absMadCircle
    , 'sigmaCircle
  ))
  /**
   * Window size shared by every size-taking denoise mode. It is a Double; modes wanting an Int get
   * the rounded value computed in procDenoiseFilters.
   */
  private val denoiseSize = arg("size", 7.0)
  /**
   * Trim amount used only by AlphaTrimmedMean.
   */
  private val denoiseAlphaTrimmedMeanAlpha = arg("alphaTrimmedMeanAlpha", 1)
  private val denoiseGradInvWeightedOpUseCenter = arg("gradInvWeightedOpUseCenter", true)
  /**
   * SUSAN threshold, distance and iteration count, passed in this order to Denoise.
   */
  private val denoiseSusanThr = arg("susanThr", 20)
  private val denoiseSusanDist = arg("susanDist", 4.0)
  private val denoiseSusanIter = arg("susanIter", 1)
  /**
   * Bilateral domain deviation, range deviation and pre-estimate flag, passed in this order to
   * BilatFilter.
   */
  private val denoiseBilatSdDomain = arg("bilatSdDomain", 4.0)
  private val denoiseBilatSdRange = arg("bilatSdRange", 20.0)
  private val denoiseBilatPreEstimate = arg("bilatPreEstimate", false)
  /**
   * Converted to Float when RoundNearZero is built.
   */
  private val denoiseRoundNearZero = arg("roundNearZero", 5.0)

  /**
   * Shows every denoise field in one dialog, whatever the mode. Each branch then reads only the
   * fields its constructor takes.
   */
  private def procDenoiseFilters(imp: ImagePlus) = {
    input(denoiseMode
      , denoiseSize
      , denoiseAlphaTrimmedMeanAlpha
      , denoiseGradInvWeightedOpUseCenter
      , denoiseSusanThr
      , denoiseSusanDist
      , denoiseSusanIter
      , denoiseBilatSdDomain
      , denoiseBilatSdRange
      , denoiseBilatPreEstimate
      , denoiseRoundNearZero
    )
    // size.round gives a Long, hence the toInt: 7.0 → 7, 6.5 → 7, 2.4 → 2. Gauss, WeightedMedian,
    // the Ij and Circle filters take the Double. ArithMean, AlphaTrimmedMean, GeomMean,
    // HarmonicMean, TruncMedian and GradInvWeightedOp take sizei.
    val size = denoiseSize()
    val sizei = size.round.toInt
    (denoiseMode.getSym) match {
      // Every denoise branch passes true as runBase's second argument. Most branches elsewhere in
      // this object pass false; dither and scaleXy also pass true.
      case 'gauss                  => runBase (imp, true,              new Gauss(size))
      case 'arithMean              => runBase (imp, true,          new ArithMean(sizei))
      case 'alphaTrimmedMean       => runBase (imp, true,   new AlphaTrimmedMean(sizei, denoiseAlphaTrimmedMeanAlpha()))
      case 'geomMean               => runBase (imp, true,           new GeomMean(sizei))
      case 'harmonicMean           => runBase (imp, true,       new HarmonicMean(sizei))
      case 'weightedMedian         => runBase (imp, true,     new WeightedMedian(size))
      case 'truncMedian            => runBase (imp, true,        new TruncMedian(sizei))
      case 'gradInvWeightedOp      => runBase (imp, true,  new GradInvWeightedOp(sizei, denoiseGradInvWeightedOpUseCenter()))
      // SUSAN denoising from the susan package, fed the three SUSAN fields of this dialog.
      case 'susan                  => runBase (imp, true,            new Denoise(denoiseSusanThr(), denoiseSusanDist(), denoiseSusanIter()))
      case 'bilat                  => runBase (imp, true,        new BilatFilter(denoiseBilatSdDomain(), denoiseBilatSdRange(), denoiseBilatPreEstimate()))
      // Parameterless operation objects; the dialog values are ignored for these modes.
      case 'impulseNoiseReduction  => runBase (imp, true, ImpulseNoiseReduction)
      case 'removeIsolated         => runBase (imp, true,        RemoveIsolated)
      case 'roundNearZero          => runBase (imp, true,  new RoundNearZero(denoiseRoundNearZero().toFloat))
      case 'ijMean                 => runBase (imp, true,            new IjMean(size))
      case 'ijMedian               => runBase (imp, true,          new IjMedian(size))
      case 'ijMin                  => runBase (imp, true,             new IjMin(size))
      case 'ijMax                  => runBase (imp, true,             new IjMax(size))
      case 'ijVariance             => runBase (imp, true,        new IjVariance(size))
      case 'infMax                 => runBase (imp, true,              InfMax)
      case 'infMin                 => runBase (imp, true,              InfMin)
      case 'minCircle              => runBase (imp, true,      new FilterMinCircle(size))
      case 'maxCircle              => runBase (imp, true,      new FilterMaxCircle(size))
      case 'sizeCircle             => runBase (imp, true,     new FilterSizeCircle(size))
      case 'meanCircle             => runBase (imp, true,     new FilterMeanCircle(size))
      case 'varianceCircle         => runBase (imp, true, new FilterVarianceCircle(size))
      case 'stddevCircle           => runBase (imp, true,   new FilterStddevCircle(size))
      case 'skewnessCircle         => runBase (imp, true, new FilterSkewnessCircle(size))
      case 'kurtosisCircle         => runBase (imp, true, new FilterKurtosisCircle(size))
      case 'rangeCircle            => runBase (imp, true,    new FilterRangeCircle(size))
      case 'vectLenCircle          => runBase (imp, true,  new FilterVectLenCircle(size))
      case 'medianCircle           => runBase (imp, true,   new FilterMedianCircle(size))
      case 'modeCircle             => runBase (imp, true,     new FilterModeCircle(size))
      case 'madCircle              => runBase (imp, true,      new FilterMadCircle(size))
      case 'absMadCircle           => runBase (imp, true,   new FilterAbsMadCircle(size))
      case 'sigmaCircle            => runBase (imp, true,  new FilterSdFromAbsMadCircle(size))
    }
  }

  /**
   * Bilevel choices. Entries delegating to another plugin and entries run here share this one
   * list.
   */
  private val bilevelMode = arg("bilevelMode", Seq(
      'blob2pt
    , 'bilevelThin__
    , 'invert
    , 'labelBlobs8Conn
    , 'labelBlobs4Conn
    , 'removeIsolated
    , 'hysteresisSegment__
    , 'pixSpec__
    , 'lineShaver__
    , 'lineTracer__
    , 'lineCutAtBranch
    , 'protrusion
    , 'protrusionPost
    , 'descriptor__
    , 'blob__
    , 'chainCode__
    , 'shrinkBiLineToTee
    , 'shrinkBiLineToClosedContour
    , 'extractLinearFunc
  ))
  /**
   * Each field serves the single mode named in it and reaches only that mode's constructor.
   */
  private val bilevelMode_lineCutAtBranch_maxFactor = arg("maxFactor", 0.5)
  private val bilevelMode_extractLinearFunc_iter = arg("iter", 10000)
  private val bilevelMode_protrusionDiameter = arg("protrusionDiameter", 10)
  private val bilevelMode_protrusionPeakWin = arg("protrusionPeakWin", 5)
  private val bilevelMode_protrusionPostThr = arg("protrusionPostThr", 0.75)
  private val bilevelMode_protrusionPostElongRatio = arg("protrusionPostElongRatio", 1.0)

  /**
   * The three separator args are created inside this method on each call, and are placed between
   * field groups in the input call.
   */
  private def procFiltersForBilevel(argStr: String, imp: ImagePlus) = {
    val sep1 = arg("-- lineCutAtBranch --")
    val sep2 = arg("-- protrusion --")
    val sep3 = arg("-- extractLinearFunc --")
    input(bilevelMode
      , sep1
      , bilevelMode_lineCutAtBranch_maxFactor
      , sep2
      , bilevelMode_protrusionDiameter
      , bilevelMode_protrusionPeakWin
      , bilevelMode_protrusionPostThr
      , bilevelMode_protrusionPostElongRatio
      , sep3
      , bilevelMode_extractLinearFunc_iter
    )
    (bilevelMode.getSym) match {
      case 'blob2pt                     => runBase (imp, false,          Blob2Pt)
      // Thinning is handed to its own plugin with the caller's argStr.
      case 'bilevelThin__               => lpx.ijp.plg.bilevel_thin.Ijp.config(argStr)
      case 'invert                      => runBase (imp, false,   BilevelInvert)
      case 'labelBlobs8Conn             => runBase (imp, false,     LabelBlobs8)
      case 'labelBlobs4Conn             => runBase (imp, false,     LabelBlobs4)
      case 'removeIsolated              => runBase (imp, false,   RemoveIsolated)
      case 'hysteresisSegment__         => lpx.ijp.plg.hyst_seg.Ijp.config(argStr)
      case 'pixSpec__                   => lpx.ijp.plg.bin_pix_spec.Ijp.config(argStr)
      case 'lineShaver__                => lpx.ijp.plg.line_shaver.Ijp.config(argStr)
      case 'lineTracer__                => lpx.ijp.plg.line_tracer.Ijp.config(argStr)
      // maxFactor, default 0.5, is passed straight to LineCutAtBranch.
      case 'lineCutAtBranch             => runBase (imp, false,   new LineCutAtBranch(bilevelMode_lineCutAtBranch_maxFactor()))
      // Diameter and peak window, both Int, in constructor order.
      case 'protrusion                  => runBase (imp, false,        new Protrusion(bilevelMode_protrusionDiameter(), bilevelMode_protrusionPeakWin()))
      // Threshold and elongation ratio, both Double, in constructor order.
      case 'protrusionPost              => runBase (imp, false,    new ProtrusionPost(bilevelMode_protrusionPostThr(), bilevelMode_protrusionPostElongRatio()))
      case 'descriptor__                => lpx.ijp.plg.descriptor.Ijp.config(argStr)
      case 'blob__                      => lpx.ijp.plg.blob.Ijp.config(argStr)
      case 'chainCode__                 => lpx.ijp.plg.chain_code.Ijp.config(argStr)
      case 'shrinkBiLineToTee           => runBase (imp, false, ShrinkBiLineToTee)
      case 'shrinkBiLineToClosedContour => runBase (imp, false, ShrinkBiLineToClosedContour)
      // Iteration count, default 10000, is the only parameter of ExtractLinearFunc.
      case 'extractLinearFunc           => runBase (imp, false, new ExtractLinearFunc(bilevelMode_extractLinearFunc_iter()))
    }
  }

  /**
   * Line choices. Some run here and some delegate.
   */
  private val lineMode = arg("lineMode", Seq(
      'ridge
    , 'thinLine
    , 'thinLineByAngle3x3
    , 'lineByMdnms__
    , 'lineByRotWs__
    , 'lineExtract__
    , 'lineFeature
    , 'lineAngle3x3
    , 'enchanceLine
    , 'line0
    , 'line45
    , 'line90
    , 'line135
  ))

  /**
   * Takes no argStr, so the delegated line plugins are called with fixed strings instead.
   */
  private def procLineFilters(imp: ImagePlus) = {
    input(lineMode)
    (lineMode.getSym) match {
      case 'ridge              => runBase (imp, false, Ridge)
      case 'thinLine           => runBase (imp, false, ThinLine)
      case 'thinLineByAngle3x3 => runBase (imp, false, ThinByLineAngle3x3)
      // The fixed string "dim=2" is passed to config in place of config's own argument string.
      case 'lineByMdnms__      => lpx.ijp.plg.line_by_mdnms  .Ijp.config("dim=2")
      case 'lineByRotWs__      => lpx.ijp.plg.line_by_rot_ws .Ijp.config("")
      case 'lineExtract__      => lpx.ijp.plg.line_extract   .Ijp.config("")
      case 'lineFeature        => lpx.ijp.plg.line_feature   .Ijp.config("")
      case 'lineAngle3x3       => runBase (imp, false, LineAngle3x3)
      case 'enchanceLine       => runBase (imp, false, EnchanceLine)
      case 'line0              => runBase (imp, false, Line0)
      case 'line45             => runBase (imp, false, Line45)
      case 'line90             => runBase (imp, false, Line90)
      case 'line135            => runBase (imp, false, Line135)
    }
  }

  /**
   * Edge choices. The steepest-descent and forSegmented entries take a parameter; the
   * operator-based entries are plain objects.
   */
  private val edgeMode = arg("edgeMode", Seq(
      'cannyAndIsefEtc__
    , 'susan
    , 'roberts
    , 'prewittX
    , 'prewittY
    , 'prewittMag
    , 'prewittDir
    , 'prewittVect
    , 'prewittThin
    , 'sobelX
    , 'sobelY
    , 'sobelMag
    , 'sobelDir
    , 'sobelVect
    , 'sobelThin
    , 'scharrX
    , 'scharrY
    , 'scharrMag
    , 'scharrDir
    , 'scharrVect
    , 'scharrThin
    , 'robinsonCompass
    , 'robinsonMag
    , 'robinsonDir
    , 'robinsonVect
    , 'robinsonThin
    , 'kirschCompass
    , 'kirschMag
    , 'kirschDir
    , 'kirschVect
    , 'kirschThin
    , 'steepestDescentMap
    , 'steepestDescentMapToWatershed
    , 'steepestDescentMapAndWatershed
    , 'forSegmented4
    , 'forSegmented8
    , 'forSegmented4Inner
    , 'forSegmented8Inner
    , 'forSegmented4Outer
    , 'forSegmented8Outer
    , 'forSegmentedGray
  ))
  /**
   * Threshold used only by the SUSAN edge branch, as Edge's second argument.
   */
  private val edge_thr = arg("thrForSusan", 20)
  /**
   * Neighbourhood choice for the three steepestDescentMap modes, turned into a connection object
   * in procEdgeDetectors.
   */
  private val edge_sdmMode = arg("sdmMode", Seq(
      'conn8
    , 'conn4
    , 'horiz
    , 'vert
  ))

  /**
   * One dialog holds the mode, the SUSAN threshold and the connection choice, with separator
   * labels between them.
   */
  private def procEdgeDetectors(argStr: String, imp: ImagePlus) = {
    val sep1 = arg("-- susan --")
    val sep2 = arg("-- steepestDescentMap* --")
    input(edgeMode, sep1, edge_thr, sep2, edge_sdmMode)

    // The connection is resolved for every edge mode, even those that ignore it, so each sdmMode
    // symbol needs a case here.
    val connection = (edge_sdmMode.getSym) match {
      case 'conn8       => SteepestDescentMapConnection8
      case 'conn4       => SteepestDescentMapConnection4
      case 'horiz       => SteepestDescentMapConnectionHoriz
      case 'vert        => SteepestDescentMapConnectionVert
    }

    (edgeMode.getSym) match {
      case 'cannyAndIsefEtc__         => lpx.ijp.plg.edge.Ijp.config(argStr)
      case 'susan =>
        // The type check runs after the dialog, and only for SUSAN. On another image type, require
        // throws IllegalArgumentException with this message before Edge is built.
        require(Img8.is(imp) || ImgC.is(imp),"UINT8 or RGB image required")
        // Besides the threshold, Edge's arguments are fixed here rather than taken from dialog
        // fields.
        runBase (imp, false,               new Edge(false, edge_thr(), 0.75))
      case 'roberts                   => runBase (imp, false, Roberts)
      case 'prewittX                  => runBase (imp, false, PrewittX)
      case 'prewittY                  => runBase (imp, false, PrewittY)
      case 'prewittMag                => runBase (imp, false, PrewittMag)
      case 'prewittDir                => runBase (imp, false, PrewittDir)
      case 'prewittVect               => runBase (imp, false, PrewittVect)
      case 'prewittThin               => runBase (imp, false, PrewittThin)
      case 'sobelX                    => runBase (imp, false, SobelX)
      case 'sobelY                    => runBase (imp, false, SobelY)
      case 'sobelMag                  => runBase (imp, false, SobelMag)
      case 'sobelDir                  => runBase (imp, false, SobelDir)
      case 'sobelVect                 => runBase (imp, false, SobelVect)
      case 'sobelThin                 => runBase (imp, false, SobelThin)
      case 'scharrX                   => runBase (imp, false, ScharrX)
      case 'scharrY                   => runBase (imp, false, ScharrY)
      case 'scharrMag                 => runBase (imp, false, ScharrMag)
      case 'scharrDir                 => runBase (imp, false, ScharrDir)
      case 'scharrVect                => runBase (imp, false, ScharrVect)
      case 'scharrThin                => runBase (imp, false, ScharrThin)
      case 'robinsonCompass           => runBase (imp, false, RobinsonCompass)
      case 'robinsonMag               => runBase (imp, false, RobinsonMag)
      case 'robinsonDir               => runBase (imp, false, RobinsonDir)
      case 'robinsonVect              => runBase (imp, false, RobinsonVect)
      case 'robinsonThin              => runBase (imp, false, RobinsonThin)
      case 'kirschCompass             => runBase (imp, false, KirschCompass)
      case 'kirschMag                 => runBase (imp, false, KirschMag)
      case 'kirschDir                 => runBase (imp, false, KirschDir)
      case 'kirschVect                => runBase (imp, false, KirschVect)
      case 'kirschThin                => runBase (imp, false, KirschThin)
      // The three steepest-descent variants all receive the connection resolved above.
      case 'steepestDescentMap        => runBase (imp, false, new SteepestDescentMap(connection))
      case 'steepestDescentMapToWatershed
                                      => runBase (imp, false, new SteepestDescentMapToWatershed(connection))
      case 'steepestDescentMapAndWatershed
                                      => runBase (imp, false, new SteepestDescentMapConnectionAndWatershed(connection))
      // For the plain, inner and outer forms alike, the Boolean is true for the 8 variants and
      // false for the 4 variants.
      case 'forSegmented4             => runBase (imp, false, new EdgeForSegmented(false))
      case 'forSegmented8             => runBase (imp, false, new EdgeForSegmented(true))
      case 'forSegmented4Inner        => runBase (imp, false, new InnerEdgeForSegmented(false))
      case 'forSegmented8Inner        => runBase (imp, false, new InnerEdgeForSegmented(true))
      case 'forSegmented4Outer        => runBase (imp, false, new OuterEdgeForSegmented(false))
      case 'forSegmented8Outer        => runBase (imp, false, new OuterEdgeForSegmented(true))
      case 'forSegmentedGray          => runBase (imp, false, GrayEdgeForSegmented)
    }
  }

  /**
   * Texture choices. Each delegates to its own plugin with the caller's argStr.
   */
  private val textureOps = arg("textureOps", Seq(
      'glcm__
    , 'sgf__
    , 'lbp__
    , 'hlac__
    , 'granulometry__
  ))

  private def procTexture(argStr: String) = {
    input(textureOps)
    (textureOps.getSym) match {
      case 'glcm__          => lpx.ijp.plg.texture_glcm   .Ijp.config(argStr)
      case 'sgf__           => lpx.ijp.plg.texture_sgf    .Ijp.config(argStr)
      case 'lbp__           => lpx.ijp.plg.texture_lbp    .Ijp.config(argStr)
      case 'hlac__          => lpx.ijp.plg.texture_hlac   .Ijp.config(argStr)
      case 'granulometry__  => lpx.ijp.plg.granulometry   .Ijp.config(argStr)
    }
  }

  /**
   * Background subtraction fields. The bsi prefix keeps their names distinct in the dialog.
   */
  private val bgSubtIjRadius = arg("bsiRadius", 100.0)
  private val bgSubtIjLightBg = arg("bsiLightBg", false)
  private val bgSubtIjWantBg = arg("bsiWantBg", false)
  private val bgSubtIjParaboloid = arg("bsiParaboloid", true)
  private val bgSubtIjPresmooth = arg("bsiPresmooth", true)
  private val bgSubtIjCorrectCorners = arg("bsiCorrectCorners", true)

  private def procBgSubtIj(imp: ImagePlus) = {
    input(bgSubtIjRadius
      , bgSubtIjLightBg
      , bgSubtIjWantBg
      , bgSubtIjParaboloid
      , bgSubtIjPresmooth
      , bgSubtIjCorrectCorners
    )
    // Constructor order differs from dialog order: wantBg is passed fifth, after paraboloid and
    // presmooth. Moving fields in input changes only the dialog layout, but reordering these
    // arguments would swap flags.
    runBase (imp, false,          new BgSubtIj(bgSubtIjRadius()
                                             , bgSubtIjLightBg()
                                             , bgSubtIjParaboloid()
                                             , bgSubtIjPresmooth()
                                             , bgSubtIjWantBg()
                                             , bgSubtIjCorrectCorners())
    )
  }

  private val laplOps = arg("laplOps", Seq(
      'lapl5
    , 'lapl9a
    , 'lapl9b
  ))

  private def procLaplOps(imp: ImagePlus) = {
    input(laplOps)
    // The match yields the Laplacian operator object itself, which is passed as runBase's
    // operation.
    runBase (imp, false, (laplOps.getSym) match {
      case 'lapl5   => Lapl5
      case 'lapl9a  => Lapl9a
      case 'lapl9b  => Lapl9b
    })
  }

  /**
   * How the threshold list for ToStkByThrFromByte is made: from a step, or from typed values.
   */
  private val toStkByThrFromByte_method = arg("method", Seq(
      'intensityStep
    , 'explicitIntensities
  ))
  /**
   * Step between generated thresholds; values below 1 are raised to 1 when used.
   */
  private val toStkByThrFromByte_step = arg("intensityStep", 1)
  /**
   * Thresholds typed as text, separated by spaces, tabs or commas.
   */
  private val toStkByThrFromByte_explicit = arg("explicitIntensities", "        ")

  private def procToStkByThrFromByte(imp: ImagePlus) = {
    // Checked before input, so a non-byte image fails with IllegalArgumentException without the
    // dialog being shown.
    require(Img8.is(imp),"byte image is required")
    input(toStkByThrFromByte_method
      , toStkByThrFromByte_step
      , toStkByThrFromByte_explicit
    )
    val is = ((toStkByThrFromByte_method.getSym) match {
      case 'intensityStep => {
        // max 1 keeps step positive, so i % step never divides by zero. 0 or -3 become 1 and yield
        // all of 1..255, 255 values. A step of 64 yields 64, 128, 192.
        val step = toStkByThrFromByte_step() max 1
        (for (i <- 1 to 255 if i % step == 0) yield i).toArray
      }
      case 'explicitIntensities =>
        // A leading separator produces an empty first token, which filter drops, so " 10, 50,90"
        // gives Array(10, 50, 90). A token that is not an integer makes toInt throw
        // NumberFormatException.
        toStkByThrFromByte_explicit().split("[ \t,]+").filter(_.nonEmpty).map(_.toInt)
    })
    // Stops with IllegalArgumentException when no threshold is left, e.g. a step above 255 or text
    // with no tokens.
    require(is.nonEmpty,"no thresholds given")
    runBase (imp, false, new ToStkByThrFromByte(is))
  }

  /**
   * Which side the extrapolation applies to. The three symbols map to two Booleans below.
   */
  private val extrapolateInt_target = arg("target", Seq('both, 'under, 'saturate))
  private val extrapolateInt_scaler = arg("scaler", 1.0)

  private def procExtrapolateInt(imp: ImagePlus) = {
    require(Img8.is(imp),"byte image is required")
    input(extrapolateInt_target, extrapolateInt_scaler)
    runBase (imp, false,((extrapolateInt_target.getSym) match {
      // The second constructor argument is true when saturate is targeted, the third when under
      // is; 'both sets both.
      case 'under    => new ExtrapolateInt(extrapolateInt_scaler(), false, true)
      case 'saturate => new ExtrapolateInt(extrapolateInt_scaler(), true, false)
      case 'both     => new ExtrapolateInt(extrapolateInt_scaler(), true, true)
    }))
  }

  /**
   * Shared by the evacColor and evacInt dialogs and passed to both constructors in the same
   * position.
   */
  private val evacBilevel = arg("evacBilevel", false)
  private val evacExclude = arg("evacExclude", false)
  /**
   * Clamps to 0..255: -5 → 0, 300 → 255, 128 stays 128.
   */
  private def rangeInByte(x: Int) = (x max 0) min 255
  /**
   * Each colour channel field is given rangeInByte through addCvt. Defaults are from (255, 0, 0)
   * to (254, 0, 0).
   */
  private val evacColorFromR = arg("fromR", 255).addCvt(x => rangeInByte(x))
  private val evacColorFromG = arg("fromG",   0).addCvt(x => rangeInByte(x))
  private val evacColorFromB = arg("fromB",   0).addCvt(x => rangeInByte(x))
  private val evacColorToR   = arg("toR",   254).addCvt(x => rangeInByte(x))
  private val evacColorToG   = arg("toG",     0).addCvt(x => rangeInByte(x))
  private val evacColorToB   = arg("toB",     0).addCvt(x => rangeInByte(x))

  private def procEvacColor(imp: ImagePlus) = {
    // Checked before input, so a non-RGB image fails before any dialog appears.
    require(ImgC.is(imp),"RGB image is required")
    // Packs three channel values into one Int with RgbObj.bytes2int, the form EvacColor takes for
    // its two colours.
    def rgb2i(r: Int, g: Int, b: Int) = RgbObj.bytes2int(r,g,b)
    input(evacColorFromR
      , evacColorFromG
      , evacColorFromB
      , evacExclude
      , evacBilevel
      , evacColorToR
      , evacColorToG
      , evacColorToB
      , verbose
    )
    // The from and to colours are packed just before construction. exclude, bilevel and verbose
    // follow in that order.
    runBase (imp, false, new EvacColor(rgb2i(evacColorFromR(), evacColorFromG(), evacColorFromB())
                                     , rgb2i(evacColorToR(), evacColorToG(), evacColorToB())
                                     , evacExclude()
                                     , evacBilevel()
                                     , verbose())
    )
  }

  private val evacIntFromMin = arg("fromMin", 0.0)
  private val evacIntFromMax = arg("fromMax", 1.0)
  private val evacIntTo      = arg("to",    255.0)
  /**
   * Output type. procEvacInt maps each symbol to the ImgF, Img16 or Img8 object passed to EvacInt.
   */
  private val evacWantType = arg("wantType", Seq('float, 'short, 'byte))

  private def procEvacInt(imp: ImagePlus) = {
    input(evacIntFromMin
      , evacIntFromMax
      , evacExclude
      , evacBilevel
      , evacIntTo
      , evacWantType
      , verbose
    )
    // The Double fields are narrowed to Float for EvacInt. Unlike evacColor, no image-type check
    // precedes the dialog.
    runBase (imp, false, new EvacInt(evacIntFromMin().toFloat
                                   , evacIntFromMax().toFloat
                                   , evacIntTo     ().toFloat
                                   , ((evacWantType.getSym) match {
                                         case 'float => ImgF
                                         case 'short => Img16
                                         case 'byte  => Img8
                                      })
                                   , evacExclude()
                                   , evacBilevel()
                                   , verbose())
    )
  }

  /**
   * The gray target is a Double narrowed to Float. Each RGB channel target is an Int, default 255.
   */
  private val autoCropTargetValueForGray = arg("forGray", 0.0)
  private val autoCropTargetValueForRgbR = arg("forRgbR", 255)
  private val autoCropTargetValueForRgbG = arg("forRgbG", 255)
  private val autoCropTargetValueForRgbB = arg("forRgbB", 255)

  private def procAutoCrop(imp: ImagePlus) = {
    input(autoCropTargetValueForGray
      , autoCropTargetValueForRgbR
      , autoCropTargetValueForRgbG
      , autoCropTargetValueForRgbB
    )
    // AutoCrop receives the gray value and the three channel values together, whatever the image
    // type.
    runBase (imp, false,          new AutoCrop(autoCropTargetValueForGray().toFloat
                                             , autoCropTargetValueForRgbR()
                                             , autoCropTargetValueForRgbG()
                                             , autoCropTargetValueForRgbB())
    )
  }

  private val ditherMode = arg("ditherMode", Seq(
      'random
    , 'matrixBayer
    , 'matrixDots
    , 'matrixScrew
    , 'errDifFloyd
    , 'errDifJarvis
    , 'errDifAtkinson
  ))

  private def procDither(imp: ImagePlus) = {
    // Checked before input, so an unsuitable image fails before the dither dialog appears.
    require(Img8.is(imp) || ImgC.is(imp),"UINT8 or RGB image required")
    input(ditherMode)
    // The match yields one of the Dither objects directly. Like the denoise branches, this passes
    // true to runBase.
    runBase (imp, true, (ditherMode.getSym) match {
      case 'random          => Dither.Random
      case 'matrixBayer     => Dither.MatrixBayer
      case 'matrixDots      => Dither.MatrixDots
      case 'matrixScrew     => Dither.MatrixScrew
      case 'errDifFloyd     => Dither.ErrDifFloyd
      case 'errDifJarvis    => Dither.ErrDifJarvis
      case 'errDifAtkinson  => Dither.ErrDifAtkinson
    })
  }

  /**
   * Scale factors for x and y, default 0.5 each.
   */
  private val scaleXyX = arg("scaleX", 0.5)
  private val scaleXyY = arg("scaleY", 0.5)
  private val scaleInterp = arg("interpolation", Seq(
      'bilinear
    , 'nearestNeighbor
    , 'bicubic
  ))

  private def procScaleXy(imp: ImagePlus) = {
    input(scaleXyX, scaleXyY, scaleInterp)
    // Interpolation selects which ScaleXy class is built; every class gets the same two factors in
    // x, y order.
    runBase (imp, true,((scaleInterp.getSym) match {
      case 'bilinear         => new ScaleXyBilinear        (scaleXyX(), scaleXyY())
      case 'nearestNeighbor  => new ScaleXyNearestNeighbor (scaleXyX(), scaleXyY())
      case 'bicubic          => new ScaleXyBicubic         (scaleXyX(), scaleXyY())
    }))
  }

  private val inpaintMode = arg("inpaintMode", Seq(
      'decForest
    , 'nearRec
    , 'nearStrict
    , 'random
    , 'pixAvg
    , 'pixMedian
    , 'pixMin
    , 'pixMax
  ))
  /**
   * Starts as an empty choice; procInpainting refills it from the open windows on each call.
   */
  private val inpaintMask = arg("mask", LpxGenericDialog.Choice.empty)
  /**
   * Used only by InpaintingDecForest, together with the angles and arg fields below.
   */
  private val inpaintWrapWidth = arg("wrapWidth", 32)
  private val inpaintSep1 = arg("-- decForest --")
  private val inpaintDfAngles = arg("angles", 36)
  /**
   * Passed verbatim as the last InpaintingDecForest argument.
   */
  private val inpaintDfArg = arg("arg", "E R f 100 - 1")

  private def procInpainting(imp: ImagePlus) = {
    // The list is passed through toLast(imp) and addTitleToHead("*none*"), then kept in wlMask so
    // that the index chosen in the dialog is resolved against the same list.
    val wlMask = WinList.all.toLast(imp).addTitleToHead("*none*")
    inpaintMask.resetChoice(wlMask)
    input(inpaintMode
      , inpaintMask
      , inpaintWrapWidth
      , inpaintSep1
      , inpaintDfAngles
      , inpaintDfArg
    )
    // getImpOpt gives an Option. map turns a resolved window into its stack, and every inpainting
    // class receives that same Option.
    val istMaskOpt = wlMask.getImpOpt(inpaintMask().idx).map(imp2ist(_))
    runBase(imp, false, (inpaintMode.getSym match {
      case 'decForest =>  new InpaintingDecForest(istMaskOpt, inpaintWrapWidth(), inpaintDfAngles(), inpaintDfArg())
      case 'nearRec =>    new InpaintingNearRec(istMaskOpt)
      case 'nearStrict => new InpaintingNearStrict(istMaskOpt)
      case 'random =>     new InpaintingRandom(istMaskOpt)
      case 'pixAvg =>     new InpaintingPixAverage(istMaskOpt)
      case 'pixMedian =>  new InpaintingPixMedian(istMaskOpt)
      case 'pixMin =>     new InpaintingPixMin(istMaskOpt)
      case 'pixMax =>     new InpaintingPixMax(istMaskOpt)
    }))
  }

  /**
   * Template choice, refilled by procCrossCorr on each call.
   */
  private val crossCorrTemplate = arg("template", LpxGenericDialog.Choice.empty)

  private def procCrossCorr(imp: ImagePlus) = {
    // Template candidates come from WinList.getSameXy_z1(imp) rather than from all windows.
    val wlTemplate = WinList.getSameXy_z1(imp)
    crossCorrTemplate.resetChoice(wlTemplate)
    input(crossCorrTemplate)
    // imp2ip turns the chosen template into a processor for Fft2d.CrossCorr, while runBase applies
    // it to the current image.
    runBase (imp, false, new Fft2d.CrossCorr(imp2ip(wlTemplate.getImp(crossCorrTemplate().idx))))
  }

  /**
   * Rotation angle as an Int, default 90.
   */
  private val rotateDegree = arg("rotateDegree", 90)
  /**
   * Choices come from UtilImg.interpolationMethodSyms, and Rotate receives the picked symbol
   * itself rather than a mapped object.
   */
  private val rotateInterp = arg("rotateInterp", lpx.ijp.lib.UtilImg.interpolationMethodSyms)

  private def procRotate(imp: ImagePlus) = {
    input(rotateDegree, rotateInterp)
    runBase (imp, false,              new Rotate(rotateDegree(), rotateInterp.getSym))
  }
}
