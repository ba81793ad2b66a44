/*
 * Records the float value of the slice's middle pixel, after first cropping to the rectangle when
 * one is given.
 */
package lpx.ijp.plg.features

import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg._
import java.awt.Rectangle

/**
 * This dummy simply records the center pixels intensity. 
 */
object CenterIntensity extends FeatureBase {
  def featureSetName = "centerIntensity"
  
  def procSliToRes(ipFull:ImageProcessor, rectOpt:Option[Rectangle], res:Result) : Unit = {
    val ipTgt = cropIfRequired(ipFull, rectOpt)    
    val (w,h) = dim(ipTgt)
    // Integer halving rounds down, so an even width of 4 picks column 2.
    res.add("centerIntensity", ipTgt.getf(w/2,h/2))
  }
}
