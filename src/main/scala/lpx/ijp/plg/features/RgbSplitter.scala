/*
 * Declares a single abstract function that turns one image processor into an array of
 * processor-and-string pairs.
 */
package lpx.ijp.plg.features

import ij.process.ImageProcessor

trait RgbSplitter {
  def apply(p: ImageProcessor): Array[(ImageProcessor, String)]
}
