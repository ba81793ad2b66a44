/*
 * Adds three random floats per slice and ignores the image and rectangle; each call draws them
 * from a generator created off one shared source.
 */
package lpx.ijp.plg.features

import ij.process.ImageProcessor
import lpx.ijp.lib.rng.RngBase
import java.awt.Rectangle

/**Yield dummy features. Ignores rect. */
object DummyFeature extends FeatureBase {
  private val rndMother = RngBase()
  
  def featureSetName = "dummy"
  
  def procSliToRes(ipFull:ImageProcessor, rectOpt:Option[Rectangle], res:Result) : Unit = {
    // Creation is synchronized on this object because every call shares the one source.
    val base = synchronized{ rndMother.create }
    res.add("dummy1", base.nextFloat)
    res.add("dummy2", base.nextFloat)
    res.add("dummy3", base.nextFloat)
  }
}
