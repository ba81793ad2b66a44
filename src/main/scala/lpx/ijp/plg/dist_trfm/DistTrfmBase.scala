/*
 * Contract for the transforms: map a 0/1 mask of white blobs to a distance image.
 */
package lpx.ijp.plg.dist_trfm

import ij.process.ImageProcessor

trait DistTrfmBase {
  def procSliWhiteBlob(ip: ImageProcessor): ImageProcessor
}
