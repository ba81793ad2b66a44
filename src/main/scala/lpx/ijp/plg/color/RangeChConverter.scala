/*
 * Maps an 8-bit RGB channel triple and a slice z of numZ slices to an RGB int; chs2rgb divides
 * each channel by 255.
 */
package lpx.ijp.plg.color

import lpx.ijp.lib.UtilColorSpace

trait RangeChConverter {
  def imgTitle: String
  def atZ(chs: (Int, Int, Int), z: Int, numZ: Int): Int
  protected def chs2rgb(chs: (Int, Int, Int)) =
    UtilColorSpace.Rgb(chs._1 / 255d, chs._2 / 255d, chs._3 / 255d)
}
