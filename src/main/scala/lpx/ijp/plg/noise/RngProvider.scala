package lpx.ijp.plg.noise

import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.lib.rng.RngBase

/**
 * Base for random noise processors, which gives each slice its own generator created from one
 * shared seed source.
 */
trait RngProvider extends ProcConvUseZ{
  private val seedMother = RngBase()
  
  //will provide 1rng for 1slice
  def procSliWithRng(ip: ImageProcessor, rng: RngBase): ImageProcessor

  final def procSliWithZ(ip: ImageProcessor, z: Int) = {
    // Synchronized because several slices may request a generator from the shared seedMother at
    // once.
    val rng = this.synchronized(seedMother.create)
    procSliWithRng(ip, rng)
  }
}
