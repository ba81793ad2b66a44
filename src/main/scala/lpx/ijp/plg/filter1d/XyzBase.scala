/*
 * Provides one-dimensional image operations, almost all constructed with the axis symbol given to
 * the class. Factories that take parameters are defs returning a new ProcAxisSwapper per call;
 * parameterless ones are vals created once per instance and shared by every caller.
 */
package lpx.ijp.plg.filter1d

import lpx.ijp.lib.ProcStk

class XyzBase(axis: Symbol) {
  def gauss(sigma: Double): ProcAxisSwapper = new Gauss(sigma, axis)
  def mean(range: Int): ProcAxisSwapper = new Mean(range, axis)
  def subtract(range: Int): ProcAxisSwapper = new Subtract(range, axis)
  def subtractAndAbs(range: Int): ProcAxisSwapper = new SubtractAndAbs(range, axis)
  def median(range: Int): ProcAxisSwapper = new Median(range, axis)
  def minimum(range: Int): ProcAxisSwapper = new Minimum(range, axis)
  def maximum(range: Int): ProcAxisSwapper = new Maximum(range, axis)
  /**
   * Wraps a caller-supplied kernel, passing an empty string as the third argument, just as edge
   * does for its fixed kernel.
   */
  def convolver(a: Array[Float]): ProcAxisSwapper = new Convolver(a, axis, "")
  /**
   * Built eagerly at construction, so this and the other vals are single instances reused on every
   * access.
   */
  val nop = new Nop(axis)

  val avg0 = new Avg0(axis)
  val sd1 = new Sd1(axis)
  val avg0sd1 = new Avg0Sd1(axis)
  val range01 = new Range01(axis)
  val total1 = new Total1(axis)

  /**
   * Peak and bottom share PeakOrBottom and differ only in the second flag, true for peak and false
   * for bottom; the Loop variants follow the same pattern.
   */
  def peak(pickEq: Boolean): ProcAxisSwapper = new PeakOrBottom(pickEq, true, axis)
  def bottom(pickEq: Boolean): ProcAxisSwapper = new PeakOrBottom(pickEq, false, axis)
  def peakLoop(pickEq: Boolean): ProcAxisSwapper = new PeakOrBottomLoop(pickEq, true, axis)
  def bottomLoop(pickEq: Boolean): ProcAxisSwapper = new PeakOrBottomLoop(pickEq, false, axis)
  def split(from:Int, to:Int, step:Int): ProcAxisSwapper = new Split(from, to, step, axis)
  def swapLine(from:Int, to:Int): ProcAxisSwapper = new SwapLine(from, to, axis)
  /**
   * Cut takes head and tail flags: cutHead sets only the first, cutTail only the second, and
   * cutHeadAndTail sets both with the same n.
   */
  def cutHead(n:Int): ProcAxisSwapper = new Cut(n, true, false, axis)
  def cutTail(n:Int): ProcAxisSwapper = new Cut(n, false, true, axis)
  def cutHeadAndTail(n:Int): ProcAxisSwapper = new Cut(n, true, true, axis)
    
  val add = new Add(axis)
  val addDiff = new AddDiff(axis)
  val addMean = new AddMean(axis)
  // first-difference kernel along the axis
  val edge = new Convolver(Array[Float](-1, 0, 1), axis, "")
  val prjSum = new PrjSum(axis)
  val prjMax = new PrjMax(axis)
  val prjMin = new PrjMin(axis)
  val prjAvg = new PrjAvg(axis)
  val prjSd = new PrjSd(axis)
  val prjSkewness = new PrjSkewness(axis)
  val prjKurtosis = new PrjKurtosis(axis)
  val prjMedian = new PrjMedian(axis)
  val prjRange = new PrjRange(axis)
  val prjVectLen = new PrjVectLen(axis)
  val mapCoor = new MapCoor(axis)
  val orderRev = new OrderRev(axis)
  val orderRnd = new OrderRnd(axis)
  val sampleBootstrap = new SampleBootstrap(axis)
  val binCodeOfIsc = new BinCodeOfIsc(axis)
  /**
   * Unlike the other factories, this returns a plain ProcStk and is not given the axis.
   */
  def chgDim(dim: Array[Int]): ProcStk = new ChgDim(dim)

  def fftPower(half: Boolean): ProcAxisSwapper = new Fft1d.Power(half, axis)
  def fftPhase(half: Boolean): ProcAxisSwapper = new Fft1d.Phase(half, axis)

  def fftForward(impTitle: String): ProcAxisSwapper = new Fft1d.Forward(impTitle, axis)
  def fftInverse(istIm: ij.ImageStack): ProcAxisSwapper = new Fft1d.Inverse(istIm, axis)
}
