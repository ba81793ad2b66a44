/*
 * Flattens an uneven background in each slice of a stack by estimating that background and
 * subtracting it from a float copy of the slice. To estimate it, the copy is optionally shrunk and
 * median-filtered, then rank-filtered (repeatedly or once), optionally Gaussian-blurred, and
 * finally resized back. proc calls procStkTo, which maps procSliTo over the slices and collects
 * each background image and standard-deviation log by slice index. In verbose mode the logs are
 * printed and the background stack is shown before the flattened stack.
 */
package lpx.ijp.plg.bg_flat

import ij._
import ij.process._
import lpx.ijp.lib._
import lpx.ijp.plg.filter2d.IjRank
import lpx.ijp.plg.filter2d.IjMedian
import lpx.ijp.lib.Util.accArr

/**
 * A preShrink of 1 or less skips shrinking. The method must be 'adapt or 'direct, because any
 * other symbol gives a MatchError in procSliTo.
 */
class BgFlat(preShrink: Int, //H> =1: No pre-shrink
             medianRadius: Int,
             ranker: Int => IjRank,
             method: Symbol,
             rankRadius: Int,
             stopDropSd: Double,
             gauSd: Double, verbose: Boolean = false) extends ProcNotShow {
    import UtilImg._ 

    private[this] val preprocess = 
        if (medianRadius>=1) Some(new IjMedian(medianRadius)) 
        else None
    /**
     * rank1 is applied again and again in adapt mode, while rankR is applied once in direct mode.
     */
    private[this] val rank1 = ranker(1)
    private[this] val rankR = ranker(rankRadius)
 
    override def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn): Unit = {
        import UtilIj._

        val (istDst, sdLog, istBg) = procStkTo(ist)

        if (verbose) {
            for (z <- 0 until sdLog.length) {
                writeln("\nZ: "+z)
                for (i <- 0 until sdLog(z).length)
                    writeln("%s %s".format(i, sdLog(z)(i)))
            }
            UtilImg.show(istBg, imp, "bg")
        }

        this.show(istDst, imp, lpl, "flat")
    }

    private def procStkTo(ist: ImageStack): (ImageStack, Array[Array[Double]], ImageStack) = {
        // Both arrays are sized by the stack and filled by slice index as side effects of the
        // mapping closure.
        val ipsBg = new Array[ImageProcessor](ist.getSize)
        val sdLog = new Array[Array[Double]](ist.getSize)
        val istDst = ist2istZ(ist)((ip, z) => {
            val (ipDst, ipBg, sds) = procSliTo(ip)
            ipsBg(z) = ipBg
            sdLog(z) = sds
            ipDst
        })
        (istDst, sdLog, ips2istWithTemplate(ipsBg, ist)) 
    }
 
    private def procSliTo(ip: ImageProcessor): (ImageProcessor, ImageProcessor, Array[Double]) = {
        import lpx.ijp.lib.Gaussian.blurInSitu
        
        val ipFlatten = ImgF.dup(ip, false)

        // 1.Estimate bg 
        val ipEstimatedBg = 
            if (preShrink<=1) ImgF.dup(ipFlatten, false)
            else {
                val (w,h) = dim(ip)
                // Integer division truncates, so a 100x80 slice with preShrink 3 becomes 33x26.
                ipFlatten.resize(w/preShrink, h/preShrink)
            }
        preprocess foreach {_.procSliInSitu(ipEstimatedBg)}

        val sds = method match {
            // The sd is logged before the first pass and after each radius-1 pass. Passes continue
            // while the drop is at least stopDropSd. For example, sds 12.0, 11.5, 11.45 with a
            // threshold of 0.1 stop after the 0.05 drop.
            case 'adapt => accArr[Double](acc => {
                def getAndRegisterSd = {val sd = this.calcSd(ipEstimatedBg); acc += sd; sd}
                def rec(prev: Double): Unit = {
                    rank1.procSliInSitu(ipEstimatedBg)
                    val curSd = getAndRegisterSd 
                    if ((prev-curSd) >= stopDropSd) rec(curSd)
                }
                rec(getAndRegisterSd)
            })
            case 'direct => {
                rankR.procSliInSitu(ipEstimatedBg);
                // This single zero keeps every log non-empty.
                Array(0d) //No sd log in this case
            }
        }
        if (gauSd>=1) blurInSitu(ipEstimatedBg, gauSd) 

        // 2.Restore to original size and subtract 
        val ipBg = if (preShrink<=1) ipEstimatedBg else ipEstimatedBg.resize(ip.getWidth, ip.getHeight)
        blitterInSitu(ipFlatten, ipBg, Blitter.SUBTRACT)
        (ipFlatten, ipBg, sds)
    }

    private def calcSd(ip: ImageProcessor): Double = ImageStatistics.getStatistics(ip,16,null).stdDev
}
