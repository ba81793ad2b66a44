/*
 * Per-slice processor that rebuilds each outline from its low-passed descriptor, multiplies the
 * coordinates by ratio and draws into a new 8-bit image. The image sides are the source sides
 * times ratio, rounded up: 100×51 at ratio 1.5 gives 150×77.
 */
package lpx.ijp.plg.descriptor

import ij.process.ImageProcessor
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ProcConv
import lpx.ijp.lib.UtilImg

class Scaler(
  sampler: SamplerBase, drawSym: Symbol, lowPassM: Double,
  ratio: Double
) extends ProcConv {
  /**
   * Only ip2polygonAndDescriptors is used, so the extractor's own defaults are ignored. Filtering
   * and drawing use this class's lowPassM and drawSym.
   */
  private val extractor = new GDescriptorExtractor(sampler)
  
  override def titlePostfix = mkTitle(
    "DescrScale",
    sampler.titlePostfix.split("@", 2).last,
    drawSym,
    lowPassM,
    ratio
  )
  
  override def procSli(ipSrc: ImageProcessor) = {
    val (dstNumX, dstNumY) = {
      val (srcNumX, srcNumY) = UtilImg.dim(ipSrc)
      (math.ceil(srcNumX * ratio).toInt, math.ceil(srcNumY * ratio).toInt)
    }
    
    val scaledPolygons = extractor.ip2polygonAndDescriptors(ipSrc).map{case (p, descriptor) =>
      descriptor.lowPass(lowPassM).toPolygon.scale(ratio)
    }
    
    Img8.mkRet(dstNumX, dstNumY) {ipDst =>
      scaledPolygons.foreach(_.drawInSitu(ipDst, drawSym))
    }
  }
}
