package lpx.ijp.plg.stk_filter

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.LinRegr
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg

/**
 * Subtraction of a reference stack from an image stack, either per slice or per pixel.
 * 
 * Per slice: the mean of each reference slice is fitted linearly over z, and the fitted
 * value for slice z is subtracted from slice z of the sample stack.
 *  
 * Per pixel: a linear regression model over z is computed for each pixel of the reference
 * stack, and the resulting model stack is subtracted from the sample stack.
 */
object SubtRef {

  final class SliUnit(istRef: ImageStack) extends ProcStk {
    
    //--- interface ProcStk
    
    def titlePostfix = "subtSli"
    
    def procStk(istSrc: ImageStack) = {
      val (_, _, nz) = UtilImg.dim(istSrc)
      val (_, _, nzRef) = UtilImg.dim(istRef)
      // Only slice counts must agree, because each reference slice contributes just its mean.
      require(nz == nzRef, "dimension mismatch")
      // for each slice, get the mean of the reference stack and compute then linear regression
      val zsRef = UtilImg.ist2ips(istRef).map( ip => {
        Common.getStatistics(ip, None).mean
      }) 
      // Example: reference means 10, 12, 14 give slope 2 and intercept 10, so slice 2 is reduced
      // by 14.
      val (slope, intrc) = LinRegr.leastSquares(
        zsRef.indices.map(_.toDouble).toArray,
        zsRef.toArray
      )
      // subtract
      UtilImg.ist2istZ(
        istSrc, 
        (ip, z) => 
          ImgF.dupRet(ip, false, ipDst => {
            // Slice z is 0-based, matching the regression x values 0 until nz, so this subtracts
            // the fitted mean rather than the measured mean of slice z.
            ipDst.add(-(z * slope + intrc))
          })
      ) 
    };
  }
  
  final class PixUnit(istRef: ImageStack) extends ProcStk {
    
    //--- interface ProcStk
    
    def titlePostfix = "subtPix"
    
    def procStk(istSrc: ImageStack) = {
      require(
        UtilImg.sameDim(istSrc, istRef),
        "dimension mismatch"
      )
      val istAdj = LinReg(istRef) 
      UtilImg.ist2istZ(
        istSrc, 
        (ip, z) => 
          ImgF.mkRet(ip, ipDst => {
            // process each pixel in slice z
            val ipSrc = istSrc.getProcessor(z + 1)
            // getProcessor is 1-based while z is 0-based.
            val ipAdj = istAdj.getProcessor(z + 1)
            for (i <- 0 until ipSrc.getPixelCount) {
              ipDst.setf(i, ipSrc.getf(i) - ipAdj.getf(i))
            }
          })
      ) 
    };
  }
  /**
   * Compute linear regression over z for every pixel in x/y direction.
   * The image pixels are interpreted as result variable and the z slice number 
   * is interpreted as the observed variable.  
   */
  object LinReg extends ProcStk {
    
    def titlePostfix = "linReg"
    
    def procStk(ist: ImageStack) = {
      val (nx, ny, nz) = UtilImg.dim(ist)
      val ips = UtilImg.ist2ips(ist) 
      // Array.fill evaluates ImgF.mk once per slice, so each slice gets its own processor.
      val ipsDst = Array.fill(nz)(ImgF.mk(ist))
      // for every column of pixels on the z axis
      Util.parallelForeach(
        Array.range(0, ny))(
        (y, idx, thr) => {
          // Each task writes only row y of every slice, so parallel tasks never write the same
          // pixel.
          for (x <- 0 until nx) {
            val zs = ips.map( ip => ip.getf(x, y).toDouble )
            val (slope, intrc) =  LinRegr.leastSquares(
                zs.indices.map(_.toDouble).toArray,
                zs.toArray
              )
            // and write back result to destination stack
            for (z <- 0 until nz) { ipsDst(z).setf(x, y, (z * slope + intrc).toFloat) }
          }
      })
      UtilImg.ips2istWithTemplate(ipsDst, ist)
    }
  
  }

}
