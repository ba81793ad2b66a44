/*
 * Replaces every pixel of every slice with the smallest value the neighbourhood extractor yields
 * at that x, y and slice index, writing results into a new image per slice.
 */
package lpx.ijp.plg.filter3d

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.ProcStk
import ij.ImageStack
import lpx.ijp.lib.UtilImg

/**
 * Filter each pixel by minimum
 */
final class Min(nei: NeiBase) extends ProcStk {
    def titlePostfix = mkTitle("min", nei.forTitle)
  def procStk(ist: ImageStack): ImageStack = {
    val (numX, numY, _) = UtilImg.dim(ist)
    // Built once from the whole stack, then reused for every slice.
    val intExt = nei.mkIntsExtractorIncludingCenter(ist)
    UtilImg.ist2istZ(ist)((ip: ImageProcessor, z: Int) => 
      ImgBase(ip).mkRet(ip) { (ipDst: ImageProcessor) =>
        for (y <- 0 until numY; x <- 0 until numX) {
          ipDst.setf(x, y, intExt(x, y, z).min)
        }
      }    	
    )
  }
}
