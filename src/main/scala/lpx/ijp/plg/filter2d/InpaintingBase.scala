/*
 * Runs inpainting slice by slice, giving the subclass each slice with its mask: the matching slice
 * of the optional mask stack, or an all-255 mask when none is given. getNanBlobs finds NaN regions
 * inside the mask, and aroundValidPixs gathers valid pixels near a region's perimeter.
 */
package lpx.ijp.plg.filter2d

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.PixGrp
import lpx.ijp.lib.ProcConvUseZ
import lpx.ijp.lib.Util.accArr
import lpx.ijp.lib.Util.breakable
import lpx.ijp.lib.UtilImg.dim
import lpx.ijp.lib.UtilImg.ist2ips

abstract class InpaintingBase(istMaskOpt: Option[ImageStack]) extends ProcConvUseZ {
  override final def procSliWithZ(ip: ImageProcessor, z: Int) = 
    procSliWithMask(ip, getIpMask(z, ip))

  def procSliWithMask(ip: ImageProcessor, ipMask: ImageProcessor): ImageProcessor

  private def getIpMask(z: Int, ipTgt: ImageProcessor) = istMaskOpt match {
    case Some(istMask) => {
      val ipsMask = ist2ips(istMask)
      // A one-slice mask stack serves every z.
      if(ipsMask.size == 1) ipsMask(0) else ipsMask(z)
    }
    case None => {
      val ipMask = Img8.mk(ipTgt)
      // 8-bit add clamps at 255, so every pixel ends up inside the mask.
      ipMask.add(255)
      ipMask
    }
  }

  final def getNanBlobs(ipTgt: ImageProcessor, ipMask: ImageProcessor) = {
    val ipSeg = Img8.PixelWise.nanSeg(ipTgt)
    // NaN pixels where the mask is 0 are cleared, so they form no blob.
    for(i <- 0 until ipSeg.getPixelCount) if(ipMask.get(i) == 0) ipSeg.set(i, 0);
    PixGrp.getBlobs(ipSeg, true)
  }
  
  final def aroundValidPixs(ipTgt: ImageProcessor, nanBlob: PixGrp, wrapWidth: Int) = accArr[(Int, Int)] { acc =>
    val (width, height) = dim(ipTgt)

    val perimeterNanPixs = if(nanBlob.size == 1) nanBlob.toXys else nanBlob.toChainCodes8.map(_.toXys).flatten
    val wrapWidthSq = wrapWidth * wrapWidth
    
    // collect valid pixels lying within wrapWidth of any perimeter pixel of the NaN blob
    for {
      y <- 0 until height 
      x <- 0 until width
    } if(!ipTgt.getf(x, y).isNaN) breakable { brk =>
      for((nx, ny) <- perimeterNanPixs) {
        val dx: Float = x - nx; val dy: Float = y - ny
        // Squared distances avoid a root: wrapWidth 2 accepts offset (1,1), 2 ≤ 4, but not (2,1),
        // 5 > 4; brk adds each pixel once.
        if(dx*dx+dy*dy <= wrapWidthSq) { acc += ((x, y)); brk() }
      }
    }
  }
}
