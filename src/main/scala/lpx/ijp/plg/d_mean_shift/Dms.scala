package lpx.ijp.plg.d_mean_shift

import ij.process.ImageProcessor
import ij.ImageStack
import lpx.ijp.lib.cluster.DiscrMeanShift
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Img8
import lpx.ijp.lib.Img16
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ImgBase

final class Dms(ist: ImageStack, radius: Float) {
  // Get all image processors.
  private val ips = UtilImg.ist2ips(ist)

  // Get the image dimension.
  private val (numX, numY, numZ) = UtilImg.dim(ist)
  private val numXy = numX * numY

  // Covert the stack to a 2-D array of vectors.
  private val vectors = {
    // Create the array.
    val vs = Array.ofDim[Float](numXy, numZ)

    // Initialize the array.
    for(z <- 0 until numZ) {
      val ip = ips(z)
      for (i <- 0 until numXy) {
        // Each linear pixel index i becomes a numZ-long vector holding one value per slice.
        vs(i)(z) = ip.getf(i)
      }
    }

    vs
  }

  // Create the discrMeanShift object.
  private val discrMeanShift = new DiscrMeanShift(vectors, radius)

  // Get the image builder.
  private val imgBaseForLabel: ImgBase = {
    // Size is the pixel count: up to 256 pixels (e.g. 16x16) uses 8 bits, up to 65536 uses 16
    // bits, otherwise float.
    val size = vectors.size
    if      (size <= 0x100  ) Img8
    else if (size <= 0x10000) Img16
    else                      ImgF
  }

  // Get the clusters as the labels of all (x, y) positions.
  def genXyIdxIp: ImageProcessor = {
    imgBaseForLabel mkRet (ist, ipLabel => {
      for (i <- 0 until ipLabel.getPixelCount) {
        ipLabel.setf(i, discrMeanShift fromIdx i)
      }
    })
  }
}
