/*
 * Fills NaN pixels step by step from their non-NaN up, left, right and down neighbours, using an
 * estimate that each subclass computes from those values. Each pass estimates every remaining NaN
 * that has a valid neighbour, then writes all of these estimates at once. Because of this, a pass
 * only sees values from earlier passes, and NaN regions shrink from their edges inward. At the
 * end, pixels that are zero in the mask get back their original target value.
 */
package lpx.ijp.plg.filter2d

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilImg

abstract class InpintingPixBase(istMaskOpt: Option[ImageStack])
    extends InpaintingBase(istMaskOpt) {
  def estimateFromIntensities(neighborIntensities: Array[Float]): Float

  def procSliWithMask(ipTgt: ImageProcessor, ipMask: ImageProcessor) = {
    import lpx.ijp.lib.Util.accArr
    import ImgF.{dupRet => dup}
    import UtilImg._

    dup(ipTgt, doCopy = false)(ipDst => {
      val (w, h) = dim(ipDst)

      def getNearIntensities(x: Int, y: Int): Array[Float] = accArr[Float](acc => {
        // Up
        if(y - 1 >= 0     ) { val v = ipDst.getf(x, y - 1); if(!v.isNaN()) { acc += v } }
        // Left
        if(x - 1 >= 0     ) { val v = ipDst.getf(x - 1, y); if(!v.isNaN()) { acc += v } }
        // Right
        if(x + 1 < w) { val v = ipDst.getf(x + 1, y); if(!v.isNaN()) { acc += v } }
        // Down
        if(y + 1 < h) { val v = ipDst.getf(x, y + 1); if(!v.isNaN()) { acc += v } }
      })

      // Collect all coord of NaN at first.
      // The number of NaN decreases monotonously in `while` loop.
      var nans = for {
        y <- (0 until h)
        x <- (0 until w)
        if ipDst.getf(x, y).isNaN()
      } yield (x, y)
      // An all-NaN image is rejected because no pixel could ever gain a valid neighbour, so the
      // while loop would never end.
      require(nans.size < w * h, "too match NaN")

      // Fill the NaN pixels with the estimate from the neighbors (except for NaN).
      val fillBuf = collection.mutable.ArrayBuffer[(Int, Int, Float)]()
      while(!nans.isEmpty) {
        nans = nans.filter({ case (x, y) =>
          val nears = getNearIntensities(x, y)
          if(!nears.isEmpty) {
            // For example, with the averaging subclass, neighbours 2 and 4 give 3.
            fillBuf += ((x, y, estimateFromIntensities(nears)))
            false // Fulfilled NaN
          } else{
            true // Unfulfilled NaN
          }
        })
        nans = nans.reverse

        // Writing after the filter keeps estimates made in one pass from feeding other estimates
        // in the same pass.
        for((x, y, estimated) <- fillBuf) ipDst.setf(x, y, estimated)
        fillBuf.clear()
      }

      (0 until w * h).foreach(k => {
        // ipMask.get(k) reads by linear index k = y * w + x.
        if(ipMask.get(k) == 0) ipDst.setf(k, ipTgt.getf(k))
      })

    })
  }
}
