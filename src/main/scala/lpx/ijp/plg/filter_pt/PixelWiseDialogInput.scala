/*
 * Builds a pixel-by-pixel image process from dialog choices: a destination image kind, a
 * computation symbol and two numeric arguments. makeImgProc picks the destination ImgBase, binds
 * the chosen PixelWise operation to its arguments, derives a title from the symbol name and wraps
 * both with toProcConv. The four utility symbols skip that path and return standalone procs
 * instead. Each utility prompts for its own inputs, keeps its result in a mutable field that its
 * title reads, and draws a 100x100 image filled with the value.
 */
package lpx.ijp.plg.filter_pt

import ij.ImagePlus
import lpx.ijp.lib._

object PixelWiseDialogInput extends LpxGenericDialogInput {
  //dstImgBase
  val dstImgBase = arg("dstImgBase", Seq('sameAsSrc, 'img8, 'img16, 'imgF, 'imgC))
  /**
   * 'sameAsSrc keeps the kind of the source image, while the other symbols force a fixed kind. A
   * symbol outside these five would raise a MatchError.
   */
  private def getDstImgBase(imgBaseSrc:ImgBase):ImgBase = dstImgBase.getSym match {
    case 'img8 => Img8
    case 'img16 => Img16
    case 'imgF => ImgF
    case 'imgC => ImgC
    case 'sameAsSrc => imgBaseSrc
  }

  //computation
  val computation = arg("computation", Seq(

    'empty_0, 'copy_0, 'scale_0,
    'log_0, 'log10_0, 'log1p_0, 'exp_0, 'square_0, 'sqrt_0, 'sqrtWithSign_0, 'cbrt_0, 'reciprocal_0,
    'abs_0, 'round_0, 'floor_0, 'ceil_0,
    'toRadians_0, 'toDegrees_0, 'ulp_0, 'signum_0,
    'cos_0, 'sin_0, 'tan_0, 'cosh_0, 'sinh_0, 'tanh_0, 'acos_0, 'asin_0, 'atan_0,
    'degreeCircleToHalf_0,

    'nanSeg_0, 'infSeg_0, 'positiveInfSeg_0, 'negativeInfSeg_0,	'nanInfSeg_0,

    'floatToBits_0, 'bitsToFloat_0,

    'setFloat_1, 'setInt_1,
    'addFloat_1, 'addInt_1,
    'subtractFrom_1, 'subtractWith_1, 'multiply_1, 'divideWith_1, 'divideFrom_1,

    'bitAnd_1, 'bitOr_1, 'bitXor_1,
    'minValue_1, 'maxValue_1, 'gamma_1, 'sigmoidWithArg_1, 'divInt_1, 'mod_1,
    'argTo0_1, 'argTo255_1, 'argToNan_1,
    'notArgTo0_1, 'notArgTo255_1,	'notArgToNan_1,

    'thrHigh_1, 'thrHighEq_1, 'thrLow_1, 'thrLowEq_1,
    'semiThrHigh_1, 'semiThrHighEq_1, 'semiThrLow_1, 'semiThrLowEq_1,
    'numBitsAsGet_1, 'numBitsAsGetf_1,
    'nanTo_1, 'infTo_1, 'positiveInfTo_1, 'negativeInfTo_1, 'nanInfTo_1,
    'floatMinTo_1, 'floatMaxTo_1, 'floatMinMaxTo_1,
    'requantize_1,

    'changeFloatIntensity_2, 'changeIntIntensity_2, 'scaleToBetween_2,
    'rangeToNan_2, 'notRangeToNan_2,

    'utility_rgbToInt__, 'utility_intToRgb__, 'utility_floatToBits__, 'utility_bitsToFloat__
  ))

  //arguments
  val argFloatA = arg("argA" , 0.0)
  /**
   * Only the computations ending in _2 read argument B.
   */
  val argFloatB = arg("argB" , 0.0)

  def makeImgProc(imp:ImagePlus):ProcBase = {
    // The returned function and the final conversion both come from this kind's PixelWise, so the
    // output pixel type follows the dialog choice and not the source image.
    val dstImgBase = getDstImgBase(ImgBase(imp))
    val pixelWise = dstImgBase.PixelWise
    val argAF = argFloatA.apply().toFloat
    // Integer operations get argument A rounded with Float.round, which rounds halves up. For
    // example, 2.5 becomes 3 and -2.5 becomes -2.
    val argAI = argAF.round
    val argBF = argFloatB.apply().toFloat
    val argBI = argBF.round
    // Each case turns a PixelWise method into a function value with a trailing underscore. For _1
    // and _2 symbols the arguments are applied first, so the result is a per-image function that
    // already holds its constants.
    val function = computation.getSym match {
      case 'empty_0 => pixelWise.empty           _
      case 'copy_0 => pixelWise.copy            _
      case 'scale_0 => pixelWise.scale           _

      case 'log_0 => pixelWise.log             _
      case 'log10_0 => pixelWise.log10           _
      case 'log1p_0 => pixelWise.log1p           _
      case 'exp_0 => pixelWise.exp             _
      case 'square_0 => pixelWise.square          _
      case 'sqrt_0 => pixelWise.sqrt            _
      case 'sqrtWithSign_0 => pixelWise.sqrtWithSign     _
      case 'cbrt_0 => pixelWise.cbrt            _
      case 'reciprocal_0 => pixelWise.reciprocal       _

      case 'abs_0 => pixelWise.abs             _
      case 'round_0 => pixelWise.round           _
      case 'floor_0 => pixelWise.floor           _
      case 'ceil_0 => pixelWise.ceil            _
      case 'toRadians_0 => pixelWise.toRadians       _
      case 'toDegrees_0 => pixelWise.toDegrees       _
      case 'ulp_0 => pixelWise.ulp             _
      case 'signum_0 => pixelWise.signum          _

      case 'cos_0 => pixelWise.cos             _
      case 'sin_0 => pixelWise.sin             _
      case 'tan_0 => pixelWise.tan             _
      case 'cosh_0 => pixelWise.cosh            _
      case 'sinh_0 => pixelWise.sinh            _
      case 'tanh_0 => pixelWise.tanh            _
      case 'acos_0 => pixelWise.acos            _
      case 'asin_0 => pixelWise.asin            _
      case 'atan_0 => pixelWise.atan            _
      case 'degreeCircleToHalf_0 => pixelWise.degreeCircleToHalf _

      case 'nanSeg_0 => pixelWise.nanSeg         _
      case 'infSeg_0 => pixelWise.infSeg         _
      case 'positiveInfSeg_0 => pixelWise.positiveInfSeg _
      case 'negativeInfSeg_0 => pixelWise.negativeInfSeg _

      case 'nanInfSeg_0 => pixelWise.nanInfSeg       _

      case 'floatToBits_0 => pixelWise.floatToBits     _
      case 'bitsToFloat_0 => pixelWise.bitsToFloat     _

      // Float and Int variants differ only in which form of argument A they receive.
      case 'setFloat_1 => pixelWise.setFloat(argAF)   _
      case 'setInt_1 => pixelWise.setInt  (argAI)   _

      case 'addFloat_1 => pixelWise.addFloat(argAF)   _
      case 'addInt_1 => pixelWise.addInt  (argAI)   _

      case 'subtractFrom_1 => pixelWise.subtractFrom(argAF) _
      case 'subtractWith_1 => pixelWise.subtractWith(argAF) _
      case 'multiply_1 => pixelWise.multiply(argAF)	 _
      case 'divideWith_1 => pixelWise.divideWith(argAF) _
      case 'divideFrom_1 => pixelWise.divideFrom(argAF) _

      // Bit operations, divInt, mod, requantize and changeIntIntensity use the rounded Int
      // arguments. Everything else uses the Float ones.
      case 'bitAnd_1 => pixelWise.bitAnd      (argAI) _
      case 'bitOr_1 => pixelWise.bitOr       (argAI) _
      case 'bitXor_1 => pixelWise.bitXor      (argAI) _

      case 'minValue_1 => pixelWise.minValue    (argAF) _
      case 'maxValue_1 => pixelWise.maxValue    (argAF) _
      case 'gamma_1 => pixelWise.gamma       (argAF) _
      case 'sigmoidWithArg_1 => pixelWise.sigmoidWithArg(argAF) _

      case 'divInt_1 => pixelWise.divInt        (argAI) _
      case 'mod_1 => pixelWise.mod           (argAI) _

      case 'argTo0_1 => pixelWise.argTo0       (argAF) _
      case 'argTo255_1 => pixelWise.argTo255     (argAF) _
      case 'argToNan_1 => pixelWise.argToNan     (argAF) _

      case 'notArgTo0_1 => pixelWise.notArgTo0    (argAF) _
      case 'notArgTo255_1 => pixelWise.notArgTo255  (argAF) _
      case 'notArgToNan_1 => pixelWise.notArgToNan  (argAF) _

      case 'thrHigh_1 => pixelWise.thrHigh      (argAF) _
      case 'thrHighEq_1 => pixelWise.thrHighEq    (argAF) _
      case 'thrLow_1 => pixelWise.thrLow       (argAF) _
      case 'thrLowEq_1 => pixelWise.thrLowEq     (argAF) _

      case 'semiThrHigh_1 => pixelWise.semiThrHigh   (argAF) _
      case 'semiThrHighEq_1 => pixelWise.semiThrHighEq (argAF) _
      case 'semiThrLow_1 => pixelWise.semiThrLow    (argAF) _
      case 'semiThrLowEq_1 => pixelWise.semiThrLowEq  (argAF) _
      case 'numBitsAsGet_1 => pixelWise.numBitsAsGet  (argAF) _
      case 'numBitsAsGetf_1 => pixelWise.numBitsAsGetf (argAF) _

      case 'nanTo_1 => pixelWise.nanTo        (argAF) _
      case 'infTo_1 => pixelWise.infTo        (argAF) _
      case 'positiveInfTo_1 => pixelWise.positiveInfTo(argAF) _
      case 'negativeInfTo_1 => pixelWise.negativeInfTo(argAF) _
      case 'nanInfTo_1 => pixelWise.nanInfTo     (argAF) _

      case 'floatMinTo_1 => pixelWise.floatMinTo   (argAF) _
      case 'floatMaxTo_1 => pixelWise.floatMaxTo   (argAF) _
      case 'floatMinMaxTo_1 => pixelWise.floatMinMaxTo(argAF) _

      case 'requantize_1 => pixelWise.requantize   (argAI) _

      // Two-argument operations take A and B together in that order, for example scaleToBetween(A,
      // B).
      case 'changeFloatIntensity_2 => pixelWise.changeFloatIntensityOfArgAToArgB(argAF, argBF) _
      case 'changeIntIntensity_2	 => pixelWise.changeIntIntensityOfArgAToArgB  (argAI, argBI) _
      case 'scaleToBetween_2	 	 => pixelWise.scaleToBetween(argAF, argBF) _
      case 'rangeToNan_2      	 => pixelWise.rangeToNan     (argAF, argBF) _
      case 'notRangeToNan_2		 => pixelWise.notRangeToNan  (argAF, argBF) _

      //utility
      case 'utility_rgbToInt__ => return UtilityRgbToInt
      case 'utility_intToRgb__ => return UtilityIntToRgb
      case 'utility_floatToBits__ => return UtilityFloatToBits
      case 'utility_bitsToFloat__ => return UtilityBitsToFloat
    }

    // the suffix after "_" is the number of arguments shown in the title
    val flds = computation.getSym.name.split("_")
    require(flds.size == 2)
    val title = flds(1).toInt match {
      case 0 => ProcTitlerUtil(flds(0))
      case 1 => ProcTitlerUtil(flds(0), argAF)
      case 2 => ProcTitlerUtil(flds(0), argAF, argBF)
    }

    // Joins the chosen pixel function with its title to make the returned ProcBase.
    dstImgBase.PixelWise.toProcConv(function, title)
  }

  /**
   * Packs the R, G and B channels into one int, for example 1, 2 and 3 give 66051 (0x10203).
   * Inputs are not masked, so a value above 255 spills into the next channel's bits.
   */
  object UtilityRgbToInt extends ProcStkToSli {
    private val valueR = arg("valueR", 0)
    private val valueG = arg("valueG", 0)
    private val valueB = arg("valueB", 0)
    /**
     * Set only by procStkToSli and read by titlePostfix, so the title shows 0 until the first run
     * and the last packed value after that.
     */
    private var valueI = 0
    def titlePostfix = mkTitle("%s_R%s_G%s_B%s".format(valueI ,valueR.apply(), valueG.apply(), valueB.apply()))
    def procStkToSli(ist:ij.ImageStack) = {
      PixelWiseDialogInput.input(valueR, valueG, valueB )
      // Shifts bind tighter than |, so each channel is shifted before the OR.
      valueI = valueR.apply() << 16 | valueG.apply() << 8 | valueB.apply()
      // Copies the packed value into argument A, the same field makeImgProc reads, so a later
      // computation can use it as its constant.
      argFloatA.update(valueI.toDouble)
      UtilIj.showStatus("%s  0x%x".format(valueI, valueI))
      // The ImageStack passed in is not read. The output is always a new 100x100 ImgC image filled
      // with the packed int.
      ImgA.PixelWise.setInt(valueI)(ImgC.mk(100, 100))
    }
  }
  /**
   * Reverses the packing. For example, 0x102030 gives R 16, G 32 and B 48.
   */
  object UtilityIntToRgb extends ProcStkToSli {
    private val valueI = arg("valueI", 0)
    /**
     * Like the packed value in UtilityRgbToInt, these channel fields hold the last run's results
     * so titlePostfix can show them.
     */
    private var valueR = 0
    private var valueG = 0
    private var valueB = 0
    def titlePostfix = mkTitle("%s_R%s_G%s_B%s".format(valueI.apply(), valueR, valueG, valueB))
    def procStkToSli(ist:ij.ImageStack) = {
      PixelWiseDialogInput.input(valueI )
      // Each channel is masked before the shift, so bits above 24 are dropped. Even negative
      // inputs yield channels from 0 to 255.
      valueR = (valueI.apply() & 0xff0000) >> 16
      valueG = (valueI.apply() & 0xff00) >> 8
      valueB = (valueI.apply() & 0xff)
      UtilIj.showStatus("R: %s  G: %s  B: %s".format(valueR, valueG, valueB))
      ImgA.PixelWise.setInt(valueI.apply())(ImgC.mk(100, 100))
    }
  }
  /**
   * Turns a float into its IEEE 754 bit pattern with floatToIntBits. For example, 1.0 gives
   * 1065353216.
   */
  object UtilityFloatToBits extends ProcStkToSli {
    private val valueF = arg("valueF", 0.0)
    private var valueI = 0
    def titlePostfix = mkTitle("F%s_bits%s".format(valueF.apply(), valueI))
    def procStkToSli(ist:ij.ImageStack) = {
      PixelWiseDialogInput.input(valueF )
      // The dialog value is a Double, so it is narrowed to Float before conversion. The bits are
      // those of the float, not of the double.
      valueI = java.lang.Float.floatToIntBits(valueF.apply().toFloat)
      UtilIj.showStatus("float: %s  bits: %s".format(valueF.apply().toFloat, valueI))
      argFloatA.update(valueI.toDouble)
      // The Int bit pattern is widened to Float before it is written, so the image holds that
      // integer as a float value.
      ImgA.PixelWise.setFloat(valueI)(ImgF.mk(100, 100))
    }
  }
  /**
   * Reads an int as raw float bits with intBitsToFloat. For example, 1065353216 gives 1.0.
   */
  object UtilityBitsToFloat extends ProcStkToSli {
    private val valueI = arg("bits", 0)
    private var valueF = 0f
    def titlePostfix = mkTitle("bits%s_F%s".format(valueI.apply(), valueF))
    def procStkToSli(ist:ij.ImageStack) = {
      PixelWiseDialogInput.input(valueI )
      valueF = java.lang.Float.intBitsToFloat(valueI.apply())
      UtilIj.showStatus("bits: %s  float: %s".format(valueI.apply(), valueF))
      // The decoded float is widened to Double and stored as argument A for later computations.
      argFloatA.update(valueF)
      ImgA.PixelWise.setFloat(valueF)(ImgF.mk(100, 100))
    }
  }

}
