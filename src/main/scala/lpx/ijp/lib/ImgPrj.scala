/*
 * Collapses an ImageStack along z into one image, pixel by pixel. Fixed methods go to ImageJ's
 * ZProjector, either after converting the stack with ImgF.asTypeIst or straight through its RGB
 * projection. The "WithZ" functions instead gather each pixel's values across slices and let a
 * selector pick both an output value and a slice index, returned together as ResultWithZ. Peak and
 * bottom searches all reuse findFirstPeak on reversed or negated profiles, while the remaining
 * functions reduce each pixel's slice values to a single statistic.
 */
package lpx.ijp.lib

import ij.ImagePlus
import ij.ImageStack
import ij.plugin.ZProjector
import ij.process.ImageProcessor
import lpx.ijp.lib.UtilColorSpace.Hsv

object ImgPrj {
    import math._
    import UtilImg._
    import ImgC._
    
    import ZProjector._
    /**
     * ZProjector method constants, passed as the mode argument of procIps, procStk, procRgbIps and
     * procRgbStk.
     */
    val avg = AVG_METHOD
    val max = MAX_METHOD
    val min = MIN_METHOD
    val sum = SUM_METHOD
    val sd = SD_METHOD
    val median = MEDIAN_METHOD
    
    def procIps (ips:Array[ImageProcessor], mode:Int) = {
        procStk(ips2ist(ips), mode)
    }
    
    /**
     * The projection runs on a temporary ImagePlus, and only the processor of the projected image
     * is returned.
     */
    def procStk (ist:ImageStack, mode:Int) = {
        val zproj = new ZProjector(new ImagePlus("tmp", ImgF.asTypeIst(ist, false)))
        zproj.setMethod(mode)
        zproj.doProjection
        zproj.getProjection.getProcessor
    }
    
    def procRgbIps (ips:Array[ImageProcessor], mode:Int) = {
        procRgbStk(ips2ist(ips), mode)
    }
    
    /**
     * require throws IllegalArgumentException unless the stack passes is; the stack is not
     * converted before doRGBProjection.
     */
    def procRgbStk (ist:ImageStack, mode:Int) = {
        require(is(ist))
        val zproj = new ZProjector(new ImagePlus("tmp", ist))
        zproj.setMethod(mode)
        zproj.doRGBProjection
        zproj.getProjection.getProcessor
    }
    
    final case class ResultWithZ(ipResult:ImageProcessor, ipZ:ImageProcessor)
    
    /**
     * Pixels are addressed by linear index over w*h, and the selector receives the pixel's values
     * in slice order. The chosen slice index is stored as a float in ipZ.
     */
    private[this] def prjWithZBySeq(ist:ImageStack, selector:Array[Float]=>(Float, Int)) = {
        val ipResult = ImgF.mk(ist) 
        val ipZ = ImgF.mk(ist)
        val ips = UtilImg.ist2ips(ist)
        val (w,h,_) = dim(ist)
        for (i <- 0 until w*h) {
            val values = ips.map(_.getf(i))
            val (v, z) = selector(values)
            ipResult.setf(i, v)
            ipZ.setf(i, z)
        }
        ResultWithZ(ipResult, ipZ)
    }
    
    /**
     * A negative index from the selector means nothing was chosen, so the value becomes NaN and
     * the index itself, such as -1, is kept as z.
     */
    private[this] def prjWithZBySeqToIdx(ist:ImageStack, selector:Array[Float]=>Int) = {
        prjWithZBySeq(ist, (values) => {
            val z = selector(values)
            if (z>=0) {
                (values(z), z)
            } else {
                (Float.NaN, z)
            }
        })
    }
    
    def prjMaxWithZ(ist:ImageStack) = {
        // indexOf returns the first match, so ties go to the lowest slice.
        prjWithZBySeqToIdx(ist, (values) => values.indexOf(values.max))
    }
    def prjMinWithZ(ist:ImageStack) = {
        prjWithZBySeqToIdx(ist, (values) => values.indexOf(values.min))
    }
    /**
     * The chosen slice is the one whose value is closest to the median from bySort, with ties
     * going to the earliest slice, so the output is always an actual sample value.
     */
    def prjMedianWithZ(ist:ImageStack) = {
        import Median._
        prjWithZBySeqToIdx(ist, (values) => {
            val med = bySort(values)
            val errs = values.map((v) => abs(v-med))
            errs.indexOf(errs.min)
        })
    }
    /**
     * The value is the range, and z is the signed distance from the first maximum to the first
     * minimum. For [2,7,1] that gives 6 and 1-2 = -1.
     */
    def prjWidthWithZ(ist:ImageStack) = {
        prjWithZBySeq(ist, (values) => {
            val valMax = values.max
            val valMin = values.min
            val zMax = values.indexOf(valMax)
            val zMin = values.indexOf(valMin)
            (valMax - valMin, zMax - zMin)
        })
    }
    
    /**
     * Finds the first index whose value is strictly above every earlier value and, after any run
     * of equal values, is followed by a lower value or the end. For [1,3,3,2], index 0 fails
     * because 3 follows, and index 1 passes across the plateau, so it returns 1. It returns -1
     * when no index qualifies.
     */
    private[this] def findFirstPeak(values:Array[Float]) = {
        def isPeak(peakValue:Float, peakIdx:Int) = {
            def checkLeft(curIdx:Int):Boolean = {
                if (curIdx < 0) {
                    true
                } else {
                    if (values(curIdx) >= peakValue) false else checkLeft(curIdx-1)
                }
            }
            def checkRight(curIdx:Int):Boolean = {
                if (curIdx >= values.size) {
                    true
                } else if (values(curIdx) < peakValue) {
                    true
                } else if (values(curIdx) == peakValue) {
                    checkRight(curIdx+1)
                } else {
                    false
                }
            }
            checkLeft(peakIdx-1) && checkRight(peakIdx+1)
        }
        values.zipWithIndex.find({case (v, j) => isPeak(v, j)}) match {
            case Some(peak) => peak._2
            case None => -1
        }
    }
    
    def prjFirstPeakWithZ(ist:ImageStack) = {
        prjWithZBySeqToIdx(ist, findFirstPeak)
    }
    
    /**
     * The peak is found in the reversed profile and mapped back with size-1-i. With 5 slices, i=1
     * gives 3.
     */
    def prjLastPeakWithZ(ist:ImageStack) = {
        prjWithZBySeqToIdx(ist, (values)=> {
            findFirstPeak(values.reverse) match {
                case -1 => -1
                case i => values.size-1 - i
            }
        })
    }
    
    /**
     * Negating turns minima into peaks; the output value still comes from the original,
     * non-negated values.
     */
    def prjFirstBottomWithZ(ist:ImageStack) = {
        prjWithZBySeqToIdx(ist, (values)=> {
            findFirstPeak(values.map(-_))
        })
    }
    
    def prjLastBottomWithZ(ist:ImageStack) = {
        prjWithZBySeqToIdx(ist, (values)=> {
            findFirstPeak(values.map(-_).reverse) match {
                case -1 => -1
                case i => values.size-1 - i
            }
        })
    }
    
    /**
     * Hue starts at zeroAngle and advances rangeAngle/depth for each slice of the maximum; with
     * depth 4, range 240 and zero 0, slice 2 gives 120. Brightness is the maximum scaled linearly
     * between the stack-wide minimum and maximum.
     */
    def maxHsv(ist:ImageStack, zeroAngle:Double, rangeAngle:Double) = {
        mkRet(ist, (ipDst) => {
            val (minInt, maxInt) = IntensityFeatures.minMax(ist)
            val normRangeInt = 1.0 / (maxInt-minInt)
            val (w,h,depth) = dim(ist)
            val deltaAngle = rangeAngle / depth
            val ResultWithZ(ipMax, ipZ) = prjMaxWithZ(ist)
            for (i <- 0 until w*h) {
                val maxVal = ipMax.getf(i)
                val maxSli = ipZ.getf(i)
                val c = new Hsv((maxSli)*deltaAngle+zeroAngle, 1.0, (maxVal-minInt)*normRangeInt)
                ipDst.set(i, c.normalize.toRgb.toInt)
            }
        })
    }
    
    /**
     * Euclidean length of each pixel's slice vector; the pixel count comes from the first slice,
     * so at least one slice is required.
     */
    def vectLen(ist:ImageStack) = {
        ImgF.mkRet(ist, (ipDst)=> {
            val ips = UtilImg.ist2ips(ist)
            for (i <- 0 until ips(0).getPixelCount) {
                var acc = 0.0
                for (ip <- ips) {
                    val v = ip.getf(i)
                    acc += v*v
                }
                ipDst.setf(i, sqrt(acc).toFloat)
            }
        }
        )
    }
    
    /**
     * Only the raw power sums and the count are gathered here; IntensityFeatures computes the
     * moment from them.
     */
    def skewness(ist:ImageStack) = {
        ImgF.mkRet(ist, (ipDst)=> {
            val ips = UtilImg.ist2ips(ist)
            for (i <- 0 until ips.head.getPixelCount) {
                var sum1 = 0.0
                var sum2 = 0.0
                var sum3 = 0.0
                for (ip <- ips) {
                    val v = ip.getf(i).toDouble
                    sum1 += v
                    sum2 += v*v
                    sum3 += v*v*v
                }
                ipDst.setf(i, new IntensityFeatures(0.0, 0.0, ips.size, sum1, sum2, sum3).skewness.toFloat)
            }
        }
        )
    }
    
    def kurtosis(ist:ImageStack) = {
        ImgF.mkRet(ist, (ipDst)=> {
            val ips = UtilImg.ist2ips(ist)
            for (i <- 0 until ips.head.getPixelCount) {
                var sum1 = 0.0
                var sum2 = 0.0
                var sum3 = 0.0
                var sum4 = 0.0
                for (ip <- ips) {
                    val v = ip.getf(i).toDouble
                    sum1 += v
                    sum2 += v*v
                    sum3 += v*v*v
                    sum4 += v*v*v*v
                }
                ipDst.setf(i, new IntensityFeatures(0.0, 0.0, ips.size, sum1, sum2, sum3, sum4).kurtosis.toFloat)
            }
        }
        )
    }
    
    /**
     * Circular mean: each angle, in degrees, becomes a unit vector, and atan2 of the sum gives the
     * mean direction. Angles of 350 and 10 give 0, not 180.
     */
    def avgDegree(ist:ImageStack) = {
        ImgF.mkRet(ist, (ipDst)=> {
            val ips = UtilImg.ist2ips(ist)
            for (i <- 0 until ips.head.getPixelCount) {  // pixel idx
                var accX = 0.0
                var accY = 0.0
                for (ip <- ips) { // slice idx
                    val v = ip.getf(i).toRadians
                    accX += cos(v)
                    accY += sin(v)
                }
                ipDst.setf(i, atan2(accY, accX).toDegrees.toFloat)
            }
        }
        )
    }
    
    /**
     * Length of the summed unit vectors, from near 0 when the directions cancel (0 and 180) up to
     * the slice count when all the angles are equal.
     */
    def lenAvgDegree(ist:ImageStack) = {
        ImgF.mkRet(ist, (ipDst)=> {
            val ips = UtilImg.ist2ips(ist)
            for (i <- 0 until ips.head.getPixelCount) {  // pixel idx
                var accX = 0.0
                var accY = 0.0
                for (ip <- ips) { // slice idx
                    val v = ip.getf(i).toRadians
                    accX += cos(v)
                    accY += sin(v)
                }
                ipDst.setf(i, hypot(accX, accY).toFloat)
            }
        }
        )
    }
}
