/*
 * Holds a registry of named image effects. Each effect is a singleton that maps an ImageProcessor
 * and one numeric argument to a new ImageProcessor. Every object is appended to a private buffer
 * right after it is declared, so `all` lists them in declaration order as choice candidates.
 * Effects that need extra settings mix in LpxPlugIn, declare their own args and read them in init,
 * which the caller runs before any proc. The argument's meaning differs per effect: a filter size,
 * an angle, a shift, a scale factor or a pixel constant.
 */
package lpx.ijp.plg.range_effect

import lpx.ijp.lib.LpxGenericDialog.ChoiceCandidate
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ImgA
import lpx.ijp.lib.UtilImg
import ij.process.ImageProcessor

object Effects {
  /**
   * Filled only by the `acc +=` lines in this object body; touching Effects runs the whole body,
   * so every entry is present before `all` can be called.
   */
  private val acc = new scala.collection.mutable.ArrayBuffer[ChoiceCandidate]

  /**
   * toArray builds a new array on each call, so callers cannot alter the registry through the
   * result.
   */
  def all = acc.toArray

  /**
   * proc must return a new processor and leave ip unchanged: RangeEffect passes the same source to
   * proc many times in non-recursive mode, so an in-place change would compound across slices.
   */
  abstract class Effect(val title: String) extends ChoiceCandidate(title) {
    /**
     * The default does nothing; only the effects that carry their own dialog settings override it.
     */
    def init(): Unit = {}
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor
  }

  object Nop extends Effect("nop") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      // Returns a copy rather than ip itself, so each output slice is a separate processor even
      // when nothing changes.
      ImgA.dup(ip, false)
    }
  }
  acc += Nop

  object Gaussian extends Effect("gaussian") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      lpx.ijp.lib.Gaussian.getBlurred(ip, arg)
    }
  }
  acc += Gaussian

  object Median extends Effect("median") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.filter2d.IjMedian(arg).procSli(ip)
    }
  }
  acc += Median

  object Mean extends Effect("mean") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.filter2d.IjMean(arg).procSli(ip)
    }
  }
  acc += Mean

  object MinRank extends Effect("minRank") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.filter2d.IjMin(arg).procSli(ip)
    }
  }
  acc += MinRank

  object MaxRank extends Effect("maxRank") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.filter2d.IjMax(arg).procSli(ip)
    }
  }
  acc += MaxRank

  object MinMaxRank extends Effect("minMaxRank") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      // Runs the min filter first and then the max filter with the same arg on its result.
      new lpx.ijp.plg.filter2d.IjMax(arg).procSli(
        new lpx.ijp.plg.filter2d.IjMin(arg).procSli(ip))
    }
  }
  acc += MinMaxRank

  object MaxMinRank extends Effect("maxMinRank") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.filter2d.IjMin(arg).procSli(
        new lpx.ijp.plg.filter2d.IjMax(arg).procSli(ip))
    }
  }
  acc += MaxMinRank

  object GrayMorphOpen extends Effect("grayMorphOpen") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      // Performs the same min-then-max sequence as MinMaxRank.
      new lpx.ijp.plg.filter2d.IjMax(arg).procSli(
        new lpx.ijp.plg.filter2d.IjMin(arg).procSli(ip))
    }
  }
  acc += GrayMorphOpen

  object GrayMorphClose extends Effect("grayMorphClose") { // closing, hole-filling is better name?
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      // Performs the same max-then-min sequence as MaxMinRank.
      new lpx.ijp.plg.filter2d.IjMin(arg).procSli(
        new lpx.ijp.plg.filter2d.IjMax(arg).procSli(ip))
    }
  }
  acc += GrayMorphClose

  object Variance extends Effect("variance") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.filter2d.IjVariance(arg).procSli(ip)
    }
  }
  acc += Variance

  object Rotate extends Effect("rotate") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      // rotate works in place on the duplicate, with interpolation switched on first; ImageJ keeps
      // the canvas size, so corners turned outside the frame are lost.
      ImgA.dupRet(ip, false) { ipDst =>
        ipDst.setInterpolate(true)
        ipDst.rotate(arg)
      }
    }
  }
  acc += Rotate

  object HorizShift extends Effect("horizShift") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      // arg is the x offset and 0 the y offset; the three horizontal variants differ only in which
      // ImgShift class handles the pixels shifted in from outside.
      new lpx.ijp.lib.ImgShift.Zero(ip, arg, 0).apply
    }
  }
  acc += HorizShift

  object HorizShiftLoop extends Effect("horizShiftLoop") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.lib.ImgShift.Loop(ip, arg, 0).apply
    }
  }
  acc += HorizShiftLoop

  object HorizShiftMirror extends Effect("horizShiftMirror") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.lib.ImgShift.Mirror(ip, arg, 0).apply
    }
  }
  acc += HorizShiftMirror

  object VertShift extends Effect("vertShift") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      // Same as HorizShift but with the offset on the y axis.
      new lpx.ijp.lib.ImgShift.Zero(ip, 0, arg).apply
    }
  }
  acc += VertShift

  object VertShiftLoop extends Effect("vertShiftLoop") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.lib.ImgShift.Loop(ip, 0, arg).apply
    }
  }
  acc += VertShiftLoop

  object VertShiftMirror extends Effect("vertShiftMirror") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.lib.ImgShift.Mirror(ip, 0, arg).apply
    }
  }
  acc += VertShiftMirror

  object ScaleInterpolate extends Effect("scaleInterpolate") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      ImgA.dupRet(ip, false) { ipDst =>
        ipDst.setInterpolate(true)
        // ImageJ scales in place within the unchanged canvas, so the output keeps the source
        // dimensions whatever the factor.
        ipDst.scale(arg, arg)
      }
    }
  }
  acc += ScaleInterpolate

  object ScaleNearestNeighbor extends Effect("scaleNearestNeighbor") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      ImgA.dupRet(ip, false) { ipDst =>
        // Interpolation is off here, so this differs from ScaleInterpolate only in sampling.
        ipDst.setInterpolate(false)
        ipDst.scale(arg, arg)
      }
    }
  }
  acc += ScaleNearestNeighbor

  object HorizScale extends Effect("horizScale") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      ImgA.dupRet(ip, false) { ipDst =>
        ipDst.setInterpolate(true)
        // Factor 1 on y leaves rows unscaled, so only the width is stretched or shrunk.
        ipDst.scale(arg, 1)
      }
    }
  }
  acc += HorizScale

  object VertScale extends Effect("vertScale") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      ImgA.dupRet(ip, false) { ipDst =>
        ipDst.setInterpolate(true)
        ipDst.scale(1, arg)
      }
    }
  }
  acc += VertScale

  object ErodeBi extends Effect("erodeBi") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      import ij.process.ByteProcessor
      // The cast relies on Img8.dupRet handing an 8-bit ByteProcessor to the block; the rounded
      // arg is the count and 0xff the background given to erode, e.g. arg 2.4 gives 2 and 2.5
      // gives 3.
      lpx.ijp.lib.Img8.dupRet(ip, true) { ipDst =>
        ipDst.asInstanceOf[ByteProcessor].erode(arg.round.toInt, 0xff)
      }
    }
  }
  acc += ErodeBi

  object DilateBi extends Effect("dilateBi") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      import ij.process.ByteProcessor
      // Same conversion and rounding as ErodeBi, calling dilate instead.
      lpx.ijp.lib.Img8.dupRet(ip, true) { ipDst =>
        ipDst.asInstanceOf[ByteProcessor].dilate(arg.round.toInt, 0xff)
      }
    }
  }
  acc += DilateBi

  /**
   * The effect's own settings pick the band-pass kind and derive the second band parameter from
   * arg through a step rule.
   */
  object DiffOf extends Effect("diffOf__") with LpxPlugIn {
    def config(argStr: String) = None

    /**
     * Only these two symbols are offered, and proc matches exactly these two.
     */
    private val diffOf = arg("diffOf",
      Seq('gaussian, 'median))
    private val opForHiGauR_choice = arg("opForHiGauR", Ops.all)
    private val forHiGauR = arg("argForHiGauR", 2.0)
    /**
     * Stays None until init runs; proc calls stepper.get, so calling proc before init throws
     * NoSuchElementException.
     */
    private var stepper: Option[Double=>Double] = None

    override def init() = {
      // The three args are read only after input, so the stepper is built from the values just
      // entered.
      input(diffOf, opForHiGauR_choice, forHiGauR)
      val opForHiGauR = opForHiGauR_choice.getChoiced.asInstanceOf[Ops.Op]
      // Example: op multiply with argForHiGauR 2.0 maps arg 3 to 6; op add maps it to 5.
      stepper = Some(opForHiGauR.mkStepper(forHiGauR()))
    }

    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      import lpx.ijp.plg.band_pass.{DiffOfGaussian,DiffOfMedian}
      diffOf.getSym() match {
        // The first parameter is arg and the second is the stepped arg, e.g. DiffOfGaussian(3, 6)
        // for the multiply example.
        case Symbol("gaussian") => new DiffOfGaussian(arg, stepper.get(arg)).apply(ip)
        case Symbol("median") => new DiffOfMedian(arg, stepper.get(arg)).apply(ip)
      }
    }
  }
  acc += DiffOf

  object HighPassGauss extends Effect("highPassGauss") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      // Uses the same band-pass class as DiffOf but fixes the first parameter at 0 and passes arg
      // as the second.
      new lpx.ijp.plg.band_pass.DiffOfGaussian(0, arg).apply(ip)
    }
  }
  acc += HighPassGauss

  object HighPassMedian extends Effect("highPassMedian") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.band_pass.DiffOfMedian(0, arg).apply(ip)
    }
  }
  acc += HighPassMedian

  object TopHatByCircle extends Effect("topHatByCircle") {
    /**
     * The structuring element shape is the symbol and arg, narrowed to Float, its size; the other
     * hat effects differ only in this symbol.
     */
    private def seMaker(radius: Double) = new lpx.ijp.plg.morpho.StructureElementMaker(
        'circle, radius.toFloat)
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      // The input is converted to 8-bit with Img8.asType before TopHat runs, so 16-bit or float
      // sources lose their range here.
      new lpx.ijp.plg.morpho.TopHat(seMaker(arg)).procSli(
          lpx.ijp.lib.Img8.asType(ip, true))
    }
  }
  acc += TopHatByCircle

  object TopHatByHorizLine extends Effect("topHatByHorizLine") {
    private def seMaker(radius: Double) = new lpx.ijp.plg.morpho.StructureElementMaker(
        'horLine, radius.toFloat)
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.morpho.TopHat(seMaker(arg)).procSli(
          lpx.ijp.lib.Img8.asType(ip, true))
    }
  }
  acc += TopHatByHorizLine

  object TopHatByVertLine extends Effect("topHatByVertLine") {
    private def seMaker(radius: Double) = new lpx.ijp.plg.morpho.StructureElementMaker(
        'verLine, radius.toFloat)
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.morpho.TopHat(seMaker(arg)).procSli(
          lpx.ijp.lib.Img8.asType(ip, true))
    }
  }
  acc += TopHatByVertLine

  object TopHatByHorizPoints extends Effect("topHatByHorizPoints") {
    private def seMaker(radius: Double) = new lpx.ijp.plg.morpho.StructureElementMaker(
        'horPoints, radius.toFloat)
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.morpho.TopHat(seMaker(arg)).procSli(
          lpx.ijp.lib.Img8.asType(ip, true))
    }
  }
  acc += TopHatByHorizPoints

  object TopHatByVertPoints extends Effect("topHatByVertPoints") {
    private def seMaker(radius: Double) = new lpx.ijp.plg.morpho.StructureElementMaker(
        'verPoints, radius.toFloat)
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.morpho.TopHat(seMaker(arg)).procSli(
          lpx.ijp.lib.Img8.asType(ip, true))
    }
  }
  acc += TopHatByVertPoints

  object BottomHatByCircle extends Effect("bottomHatByCircle") {
    /**
     * Same element construction as TopHatByCircle; the bottom-hat group reuses all five shapes.
     */
    private def seMaker(radius: Double) = new lpx.ijp.plg.morpho.StructureElementMaker(
        'circle, radius.toFloat)
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      // BottomHat also receives the 8-bit conversion of the input.
      new lpx.ijp.plg.morpho.BottomHat(seMaker(arg)).procSli(
          lpx.ijp.lib.Img8.asType(ip, true))
    }
  }
  acc += BottomHatByCircle

  object BottomHatByHorizLine extends Effect("bottomHatByHorizLine") {
    private def seMaker(radius: Double) = new lpx.ijp.plg.morpho.StructureElementMaker(
        'horLine, radius.toFloat)
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.morpho.BottomHat(seMaker(arg)).procSli(
          lpx.ijp.lib.Img8.asType(ip, true))
    }
  }
  acc += BottomHatByHorizLine

  object BottomHatByVertLine extends Effect("bottomHatByVertLine") {
    private def seMaker(radius: Double) = new lpx.ijp.plg.morpho.StructureElementMaker(
        'verLine, radius.toFloat)
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.morpho.BottomHat(seMaker(arg)).procSli(
          lpx.ijp.lib.Img8.asType(ip, true))
    }
  }
  acc += BottomHatByVertLine

  object BottomHatByHorizPoints extends Effect("bottomHatByHorizPoints") {
    private def seMaker(radius: Double) = new lpx.ijp.plg.morpho.StructureElementMaker(
        'horPoints, radius.toFloat)
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.morpho.BottomHat(seMaker(arg)).procSli(
          lpx.ijp.lib.Img8.asType(ip, true))
    }
  }
  acc += BottomHatByHorizPoints

  object BottomHatByVertPoints extends Effect("bottomHatByVertPoints") {
    private def seMaker(radius: Double) = new lpx.ijp.plg.morpho.StructureElementMaker(
        'verPoints, radius.toFloat)
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.morpho.BottomHat(seMaker(arg)).procSli(
          lpx.ijp.lib.Img8.asType(ip, true))
    }
  }
  acc += BottomHatByVertPoints

  object RmpDenoise extends Effect("rmpDenoise") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      // arg is narrowed to Float and the input converted to 8-bit, as with the hat effects.
      new lpx.ijp.plg.morpho.RmpDenoise(arg.toFloat, 36).procSli(
        lpx.ijp.lib.Img8.asType(ip, true))
    }
  }
  acc += RmpDenoise

  object RmpSpot extends Effect("rmpSpot") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.morpho.RmpSpot(arg.toFloat, 36).procSli(
        lpx.ijp.lib.Img8.asType(ip, true))
    }
  }
  acc += RmpSpot

  object Add extends Effect("add") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      ImgA.dupRet(ip, false) { ipDst =>
        // ImageJ's add changes the duplicate in place, so the source keeps its values.
        ipDst.add(arg)
      }
    }
  }
  acc += Add

  object Multiply extends Effect("multiply") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      ImgA.dupRet(ip, false) { ipDst =>
        ipDst.multiply(arg)
      }
    }
  }
  acc += Multiply

  object And extends Effect("and") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      ImgA.dupRet(ip, false) { ipDst =>
        // arg.toInt truncates toward zero before the bitwise mask: 3.9 becomes 3 and -1.5 becomes
        // -1.
        ipDst.and(arg.toInt)
      }
    }
  }
  acc += And

  object Or extends Effect("or") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      ImgA.dupRet(ip, false) { ipDst =>
        ipDst.or(arg.toInt)
      }
    }
  }
  acc += Or

  object Xor extends Effect("xor") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      ImgA.dupRet(ip, false) { ipDst =>
        ipDst.xor(arg.toInt)
      }
    }
  }
  acc += Xor

  object Gamma extends Effect("gamma") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      ImgA.dupRet(ip, false) { ipDst =>
        ipDst.gamma(arg)
      }
    }
  }
  acc += Gamma

  object Min extends Effect("min") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      ImgA.dupRet(ip, false) { ipDst =>
        // ImageJ's min raises every pixel below arg to arg, e.g. arg 50 turns 30 into 50 and
        // leaves 80 alone.
        ipDst.min(arg)
      }
    }
  }
  acc += Min

  object Max extends Effect("max") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      ImgA.dupRet(ip, false) { ipDst =>
        // ImageJ's max lowers every pixel above arg to arg, e.g. arg 200 turns 230 into 200.
        ipDst.max(arg)
      }
    }
  }
  acc += Max

  object NoiseGaussian extends Effect("noiseGaussian") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.noise.Gaussian(arg).procSli(ip)
    }
  }
  acc += NoiseGaussian

  object NoisePoisson extends Effect("noisePoisson__") with LpxPlugIn {
    def config(argStr: String) = None

    /**
     * Read in init after input and passed to Poisson on every proc call.
     */
    private val scaleToOrg = arg("scaleToOrg", true)

    override def init() = {
      input(scaleToOrg)
    }
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.noise.Poisson(arg, scaleToOrg()).procSli(ip)
    }
  }
  acc += NoisePoisson

  object NoiseSaltPepper extends Effect("noiseSaltPepper__") with LpxPlugIn {
    def config(argStr: String) = None

    /**
     * These two values are read in init after input and handed to the salt-and-pepper base class
     * with arg on each call.
     */
    val hi = arg("hi", 255.0)
    val lo = arg("lo", 0.0)

    override def init() = {
      input(hi, lo)
    }
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      (new lpx.ijp.plg.noise.SaltPepperBase(arg, hi(), lo()) with lpx.ijp.plg.noise.ToSaltPepper).procSli(ip)
    }
  }
  acc += NoiseSaltPepper

  object NoiseShufflePos extends Effect("noiseShufflePos") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      new lpx.ijp.plg.noise.ShufflePos(arg).procSli(ip)
    }
  }
  acc += NoiseShufflePos

  /**
   * Turns each row of a rotated copy into a running sum, giving a cumulative projection along the
   * direction set by arg in degrees.
   */
  object ProjectByAngle extends Effect("projectByAngle") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      // Only the longer and shorter sides are needed for the padding size.
      val (lng, shrt) = {
        val (w, h) = UtilImg.dim(ip)
        val lng = w.max(h)
        val shrt = w.min(h)
        (lng, shrt)
      }
      // padding large enough to keep the rotated image inside
      val pad = {
        // Example: a 100x50 image gives diagFull 141.42, diag (141.42-50)/2 = 45.71, so pad is
        // ceil(46.71) = 47.
        val diag = {
          val diagFull = {
            import scala.math.sqrt
            lng * sqrt(2)
          }
          // remove the corner
          (diagFull - shrt) / 2
        }
        (diag + 1).ceil.toInt
      }
      // The rotation and summing happen on the zero-filled padded copy, so the source processor is
      // left as it was.
      lpx.ijp.lib.ImgPad.ZeroFill.withPad(ip, pad) { ipPad =>
        ipPad.setInterpolationMethod(ImageProcessor.BILINEAR)
        ipPad.rotate(arg)
        val (w, h) = UtilImg.dim(ipPad)
        // Each pixel becomes the sum of itself and all pixels to its left in that row, e.g. a row
        // 1, 2, 3 becomes 1, 3, 6.
        for (y <- 0 until h) {
          var acc = 0f
          for (x <- 0 until w) {
            acc += ipPad.getf(x, y)
            ipPad.setf(x, y, acc)
          }
        }
        ipPad.rotate(-arg) // XXX: Do we need this?
        ipPad
      }
    }
  }
  acc += ProjectByAngle

  object GradInvWeightedSmooth extends Effect("gradInvWeightedSmooth") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      // arg is rounded to an Int first, e.g. 1.6 gives 2, and useCenter is set to true.
      new lpx.ijp.plg.filter2d.GradInvWeightedOp(
        arg.round.toInt, useCenter = true).apply(ip)
    }
  }
  acc += GradInvWeightedSmooth

  object Empty extends Effect("empty") {
    def proc(ip: ImageProcessor, arg: Double): ImageProcessor = {
      // arg is ignored; the output comes from ImgA.mk built from ip.
      ImgA.mk(ip)
    }
  }
  acc += Empty
}
