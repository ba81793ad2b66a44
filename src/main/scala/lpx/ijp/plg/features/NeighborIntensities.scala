package lpx.ijp.plg.features

import ij.process.ImageProcessor
import java.awt.Rectangle

/**
 * Records the intensity of every pixel of the (optionally cropped) region.
 */
object NeighborIntensities extends FeatureBase {
  def featureSetName = "neighborIntensities"
  
  def procSliToRes(ipFull:ImageProcessor, rectOpt:Option[Rectangle], res:Result) : Unit = {
    val ipTgt = cropIfRequired(ipFull, rectOpt)
    
    // One key per pixel, named by its offset in the crop; a 3x3 region yields nine keys.
    for(y <- 0 until ipTgt.getHeight; x<-0 until ipTgt.getWidth) {      
      res.add("dx%s_dy%s".format(x,y), ipTgt.getf(x,y))
    }
  }
}
