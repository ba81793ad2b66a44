/*
 * Estimates local flow velocities across an image stack by correlating square windows of widthXy
 * pixels between frames separated by increasing time lags. Window origins come from a masked grid
 * and are shuffled, then processed in parallel; each thread reuses its own crop stack and
 * correlation buffer, indexed by thread number. Each crop is cut into time windows, each frame is
 * Hartley-transformed, and the correlation peak's offset from the centre, divided by the lag,
 * gives a per-frame displacement. Each window's per-time-window displacements are returned in a
 * Result, and the transform tables built once here are handed to every Fht.
 */
package lpx.ijp.plg.flow

import scala.annotation.tailrec
import ij._
import ij.process._
import lpx.ijp.lib._
import lpx.ijp.lib.Util._
import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.plg.peak._
import lpx.ijp.plg.filter2d.TwoPowered

final class Flow (istSrc: ImageStack, widthXy: Int, stepXy: Int, _widthT: Int,
   stepT: Int, subtAvgT: Boolean, mask: Option[ImageProcessor],
   sensitivity: Double, trackFactor: Double, minTrackDt: Int) {

  private val numThreads = if (Constants.Debug) 1 else numProcessors
  private val trackFactorSq = math.pow(trackFactor, 2)
  private val (numX, numY, srcT) = dim(istSrc)
  /**
   * A non-positive _widthT means the whole stack; larger values are clamped, so with srcT 100,
   * _widthT 150 gives 100.
   */
  private val widthT = if (_widthT <= 0) srcT else math.min(_widthT, srcT)
  require(TwoPowered.isTwoPowered(widthXy), "widthXy must be power of 2 (... 8, 16, 32 ...)")
  require(numX >= widthXy && numY >= widthXy, "widthXy must be smaller than image size")
  require(stepXy >= 1, "stepXy must be >= 1")
  require(stepT >= 1, "stepT must be >= 1")
  
  /**
   * Peak-count limit for rejecting a noisy correlation map; with widthXy 16 and sensitivity 0.01,
   * 225 * 0.01 = 2.25 rounds to 2, while -1 turns the check off.
   */
  private val minPeaks =
    if (sensitivity <= 0) -1
    else math.max(1, math.round(math.pow(widthXy - 1, 2) * sensitivity).toInt)
  
  private val fhtTbls = {
    val fhtTbls = new Fht(ImgF.mk(widthXy, widthXy))
    fhtTbls.prepareTables()
    fhtTbls
  }
  
  def measure(verbose: Boolean): Result = {
    val cropArr = genCropArr(numThreads)
    val ipSticsArr = Array.fill(numThreads)(ImgF.mk(widthXy, widthXy))
    // speedMap slots follow the shuffled order, and each idx is written by exactly one task, so no
    // locking is needed.
    val tgt = RngBase().shuffle(genCoors())
    val speedMap = new Array[Array[LocatedSpeed]](tgt.length)
    
    // The crop's centre pixel, not its corner, is the location reported for the speeds.
    def xy2speed(xy: (Int, Int), thr: Int) = {
      val (x0, y0) = xy
      val istRoi = cropArr(thr)
      subCopyIst(istRoi, x0, y0)
      getSpeedSeqFromRoi(istRoi, ipSticsArr(thr), x0 + widthXy / 2, y0 + widthXy / 2)
    }
    
    parallelForeach(tgt, numThreads) { (xy, idx, thr) =>
      if (thr == 0 && verbose) UtilIj.showStatus(f"${idx + 1}/${tgt.length}")
      speedMap(idx) = xy2speed(xy, thr)
    }
    
    new Result(speedMap, widthXy, stepXy, _widthT, stepT, subtAvgT, sensitivity,
      trackFactor, minTrackDt, numX, numY, srcT, -1.0, -1.0, "noname", "", None)
  }

  /**
   * Copies a window-sized block at offset (x0, y0) for every slice; genCoors only yields origins
   * whose window lies inside the image.
   */
  private def subCopyIst(istDst: ImageStack, x0: Int, y0: Int) = {
    val (widthX, widthY, depth) = dim(istDst)
    for {
      z <- 0 until depth
      ipSrc = istSrc.getProcessor(z + 1)
      ipDst = istDst.getProcessor(z + 1)
      y <- 0 until widthY
      x <- 0 until widthX
    } ipDst.setf(x, y, ipSrc.getf(x + x0, y + y0))
  }
  
  private def genCropArr(numThreads: Int) = {
    val crops = Array.ofDim[ImageStack](numThreads)
    for (thr <- 0 until numThreads) {
      val ist = new ImageStack(widthXy, widthXy)
      for (_ <- 0 until srcT) ist.addSlice("", ImgF.mk(ist))
      crops(thr) = ist
    }
    crops
  }
  
  /**
   * Slides a widthT-long time window by stepT; with srcT 100, widthT 40, stepT 30, it starts at 0,
   * 30 and 60, and stops at 90 since 130 > 100. Prepending makes the array run newest-first, so
   * dstZ is what records the order.
   */
  private def getSpeedSeqFromRoi(
    ist: ImageStack, ipStics: ImageProcessor, dstX: Int, dstY: Int) = {
    val (_, _, numT) = dim(ist)
    @tailrec
    def rec(t0: Int, dstZ: Int, acc: List[LocatedSpeed]): Array[LocatedSpeed] =
      if (t0 + widthT > numT) acc.toArray
      else {
        val istSub = if (widthT < ist.getSize) subIst(ist, t0, widthT) else ist
        if (subtAvgT) toAvg0InSitu(istSub)
        val ls = LocatedSpeed(dstX, dstY, dstZ,
          getSpeedFromRoi(istSub, ipStics))
        rec(t0 + stepT, dstZ + 1, ls :: acc)
      }
    rec(0, 0, Nil)
  }
  
  /**
   * Subtracts each pixel's mean over time, removing immobile structure before correlation.
   */
  private def toAvg0InSitu(ist: ImageStack): Unit = {
    val ips = ist2ips(ist)
    for (i <- 0 until ips(0).getPixelCount) {
      var acc = 0f
      ips.foreach { acc += _.getf(i) }
      val mean = acc / ips.length
      ips.foreach { ip => ip.setf(i, ip.getf(i) - mean) }
    }
  }
  
  /**
   * Starts at lag 1 and gives zero speed if that has no usable peak; otherwise it extends the lag
   * while each new displacement agrees with the running mean.
   */
  private def getSpeedFromRoi(ist: ImageStack, ipStics: ImageProcessor) = {
    val fhts = getFhtArr(ist)
    val numT = ist.getSize()
    
    getDspl(1, fhts, ipStics) match {
      case None => VectorDouble.zero
      case Some(firstDspl) => {
        @tailrec
        def rec(dt: Int, meanDspl: VectorDouble): (Int, VectorDouble) =
          if (dt >= numT) (dt, meanDspl)
          else getDspl(dt, fhts, ipStics) match {
            case None => (dt, meanDspl)
            case Some(dspl1) => {
              val meanX = meanDspl.x
              val meanY = meanDspl.y
              
              // Stops tracking when |dspl1 - mean| exceeds trackFactor * |mean|, compared as
              // squares to avoid square roots.
              if (trackFactor > 0 && { //1
                val diffSq = math.pow(dspl1.x - meanX, 2) + math.pow(dspl1.y - meanY, 2)
                val meanSq = math.pow(meanX, 2) + math.pow(meanY, 2)
                diffSq > meanSq * trackFactorSq
              }) (dt, meanDspl) else rec(dt + 1,
                VectorDouble(
                  (meanX * (dt - 1) + dspl1.x) / dt, //2
                  (meanY * (dt - 1) + dspl1.y) / dt, //2
                  (meanDspl.value * (dt - 1) + dspl1.value) / dt))
            }
          }
        // Lag 2 is the first one compared with the mean seeded by lag 1.
        val (endDt, meanDspl) = rec(2, firstDspl)
        // endDt is the dt at which tracking ended. If it ended at or before minTrackDt, the speed
        // counts as zero.
        if (minTrackDt > 0 && endDt <= minTrackDt) VectorDouble.zero else meanDspl
        //1 差分の2乗が積の2乗より大きいか (√a * √b = √ab だから)
        //2 n-1/n ずつ移動平均でやっていき最後に割る
      }
    }
  }
  
  /**
   * Rejects a map with too many peaks or a peak whose log value is not positive, i.e. a peak value
   * of 1 or below. With widthXy 16 the centre is 8, so a peak at x 5 with dt 2 gives (8 - 5) / 2 =
   * 1.5 per frame.
   */
  private def getDspl(dt: Int, fhts: Array[Fht], ipStics: ImageProcessor) = {
    calcSticsOfDt(dt, fhts, ipStics)
    
    if (minPeaks > 0 && Pick.havePeaksOver(ipStics, false, true, minPeaks)) None
    else getPeak(ipStics).flatMap { p =>
      val value = math.log(p.value)
      if (value <= 0 || isInfOrNan(value)) None
      else {
        val (cx, cy) = { val (i, j) = dim(fhts(0)); (i / 2.0, j / 2.0) }
        Some(VectorDouble((cx - p.x) / dt, (cy - p.y) / dt, value))
      }
    }
  }
  
  /**
   * When a smoothing sd is returned and positive, the peak is refined and sampled on the blurred
   * map.
   */
  private def getPeak(ip: ImageProcessor) = {
    val (peaks, sd) = Pick.procSli(ip, false, true, 1)
    if (peaks.length == 0) None
    else {
      val ipFinal =
        if (sd.isDefined && sd.get > 0) Gaussian.getBlurred(ip, sd.get) else ip
      val (x, y) = { val p = peaks(0); subPixelize(ipFinal, p.x, p.y) }
      Some(VectorDouble(x, y, ipFinal.getInterpolatedPixel(x, y)))
    }
  }
  
  /** populate ipStics with result */
  private def calcSticsOfDt(dt: Int, fhts: Array[Fht], ipStics: ImageProcessor) = {
    // Sums the correlations of every frame pair (tA, tA + dt), which gives numT - dt pairs, then
    // swaps quadrants so zero lag sits at the centre.
    val numT = fhts.length
    def multiplyFht(a: Fht, b: Fht) = {
      val c = a.conjugateMultiply(b)
      c.inverseTransform()
      c
    }
    
    for (i <- 0 until ipStics.getPixelCount) ipStics.setf(i, 0)
    for (tA <- 0 until numT - dt) {
      val ipSticsSingle = multiplyFht(fhts(tA), fhts(tA + dt))
      for (i <- 0 until ipStics.getPixelCount)
        ipStics.setf(i, ipStics.getf(i) + ipSticsSingle.getf(i))
    }
    fhts(0).swapQuadrants(ipStics)
  }
  
  /**
   * Feeds the four neighbours and the centre to the helper, which returns a fractional offset.
   */
  private def subPixelize(ip: ImageProcessor, x: Int, y: Int) = {
    val vU = ip.getf(x    , y - 1)
    val vL = ip.getf(x - 1, y    )
    val vC = ip.getf(x    , y    )
    val vR = ip.getf(x + 1, y    )
    val vD = ip.getf(x    , y + 1)
    val (dx, dy) = UtilImg.subPixelizeFromCrossInts(vU, vL, vC, vR, vD)
    (x + dx, y + dy)
  }
  
  /**
   * Walks the grid row by row with step stepXy, keeping only windows that fit fully and whose
   * centre is nonzero in the mask, when one is given.
   */
  private def genCoors() = {
    @tailrec
    def rec(x: Int, y: Int, acc: List[(Int, Int)]): List[(Int, Int)] =
      if (y + widthXy > numY) acc
      else {
        if (x + widthXy > numX) rec(0, y + stepXy, acc)
        else {
          val nextAcc = if (mask.isDefined &&
            mask.get.get(x + widthXy / 2, y + widthXy / 2) == 0) acc
            else (x, y) :: acc
          rec(x + stepXy, y, nextAcc)
        }
      }
    rec(0, 0, Nil).toArray
  }
  
  private def getFhtArr(ist: ImageStack) = {
    val size = ist.getSize()
    val fhtArr = Array.ofDim[Fht](size)
    for (t <- 0 until size) {
      val fht = new Fht(ist.getProcessor(t + 1))
      fht.prepareTables(fhtTbls)
      fht.transform()
      fhtArr(t) = fht
    }
    fhtArr
  }
}
