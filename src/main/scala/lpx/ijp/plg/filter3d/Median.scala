package lpx.ijp.plg.filter3d

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.ProcStk
import ij.ImageStack
import lpx.ijp.lib.UtilImg

/**
 * Filter each pixel by median
 */
final class Median(nei: NeiBase) extends ProcStk {
    def titlePostfix = mkTitle("median", nei.forTitle)
  def procStk(ist: ImageStack): ImageStack = {
    val (numX, numY, _) = UtilImg.dim(ist)
    // Built once for the whole stack before any slice runs; each call with x, y, z yields the
    // values whose median becomes that pixel.
    val intExt = nei.mkIntsExtractorIncludingCenter(ist)
    UtilImg.ist2istZ(ist)((ip: ImageProcessor, z: Int) => 
      ImgBase(ip).mkRet(ip) { (ipDst: ImageProcessor) =>
        for (y <- 0 until numY; x <- 0 until numX) {
          // the library's median, not this filter class of the same name
          ipDst.setf(x, y, lpx.ijp.lib.Median.byModifind(intExt(x, y, z)))
        }
      }    	
    )
  }
}
