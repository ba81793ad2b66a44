package lpx.ijp.plg.texture_lbp

import lpx.ijp.lib.Median

/** LBP centerer using the median of the neighbourhood */
object CentererMed extends Centerer("Med") {
  /**
   * A copy is passed so float9 keeps the order the rotationer reads.
   */
  def apply(float9: Array[Float]): Float = Median.bySort(float9.clone)
}
