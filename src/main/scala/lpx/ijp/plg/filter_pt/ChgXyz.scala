/*
 * Reshapes a stack to new X, Y and Z sizes by streaming source pixels, slice after slice, into the
 * destination in the same linear order, so pixels are reflowed rather than rescaled; any surplus
 * destination pixels get 0.
 */
package lpx.ijp.plg.filter_pt

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg

final class ChgXyz(newX: Int, newY: Int, newZ: Int) extends ProcStk {
  override def titlePostfix = mkTitle("chgXyz", newX, newY, newZ)
  override def procStk(istSrc: ImageStack): ImageStack = ImgBase(istSrc).mkFilledIstRet(newX, newY, newZ)(istDst => {
    val ipsSrc = UtilImg.ist2ips(istSrc)
    var nextSrcIdx = 0
    val srcXy = ipsSrc.head.getPixelCount
    val srcZ = ipsSrc.length
    // Source pixels are read in order across all slices; past the end, 0 is returned.
    def getNext: Int = {
      // With 4 pixels per slice, index 9 reads slice 9/4 = 2 at position 9%4 = 1.
      val srcIntensity = if (nextSrcIdx >= srcXy * srcZ) 0 else ipsSrc(nextSrcIdx / srcXy).get(nextSrcIdx % srcXy)
      nextSrcIdx += 1
      srcIntensity
    }

    val ipsDst = UtilImg.ist2ips(istDst)
    for (z <- 0 until newZ) {
      val ipDst = ipsDst(z)
      // The shared counter carries on across slices, so each destination slice resumes where the
      // previous one stopped.
      for (i <- 0 until newX * newY) ipDst.set(i, getNext)
    }
  })
}
