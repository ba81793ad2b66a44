/*
 * Convolves directly in image space, summing PSF-weighted neighbours for each output pixel, as a
 * 2D kernel on an image, per slice of a stack, or as a 3D kernel on a stack. Kernel extents are
 * cut to odd sizes, and neighbours outside the image are skipped, so border pixels get partial
 * sums.
 */
package lpx.ijp.plg.convolv

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.UtilImg.arrToIp
import lpx.ijp.lib.UtilImg.arrToIst
import lpx.ijp.lib.UtilImg.dim
import lpx.ijp.lib.UtilImg.ipToArr
import lpx.ijp.lib.UtilImg.ist2ist
import lpx.ijp.lib.UtilImg.istToArr

object ConvolvInSpatial {

  def dim2x2(ipTgt: ImageProcessor, ipPsf: ImageProcessor): ImageProcessor = {
    // (1) prepare
    val (psfW, psfH) = dim(ipPsf)
    // Example: a PSF 4 wide gives oddW 3 and a half-width of 1; PSF column 3 is never read.
    val oddW = if (psfW % 2 == 1) psfW else psfW - 1// reduce an even dimension
    val oddH = if (psfH % 2 == 1) psfH else psfH - 1// reduce an even dimension
    val (kernelW, kernelH) = (oddW, oddH)
    // A PSF of width or height 0 gives an odd size of -1 and fails here.
    require(kernelW > 0 && kernelH > 0, "psf too small")
    val (tgtW, tgtH) = dim(ipTgt)
    val (psfHalfX, psfHalfY) = (kernelW / 2, kernelH / 2)

    // (2) prepare array
    val tgt = ipToArr(ipTgt)
    val psf = ipToArr(ipPsf)
    val result = Array.ofDim[Float](tgtH, tgtW)

    // (3) convolution, with the kernel clipped at the image borders
    for (ty <- 0 until tgtH) {
      val resultTy = result(ty)
      // upper
      val ry0 = math.max(-psfHalfY, -ty)
      val ry1 = math.min(psfHalfY, tgtH - ty - 1)
      for (tx <- 0 until tgtW) {
        // left
        val rx0 = math.max(-psfHalfX, -tx)
        val rx1 = math.min(psfHalfX, tgtW - tx - 1)
        // v * v        
        var acc = 0f
        for (ry <- ry0 to ry1) {
          // Indexing by half minus offset mirrors the kernel, which makes this a convolution
          // rather than a correlation.
          val psf1 = psf(psfHalfY - ry)
          val tgt1 = tgt(ty + ry)
          for (rx <- rx0 to rx1) acc += psf1(psfHalfX - rx) * tgt1(tx + rx)
        }
        resultTy(tx) = acc
      }
    }

    // (4) finalize
    arrToIp(result)
  }

  def dim3x2(istTgt: ImageStack, ipPsf: ImageProcessor): ImageStack = {
    // Each slice is convolved independently with the same 2D PSF.
    ist2ist(istTgt, dim2x2(_, ipPsf))
  }

  def dim3x3(istTgt: ImageStack, istPsf: ImageStack): ImageStack = {
    // (1) prepare
    val (tgtX, tgtY, tgtZ) = dim(istTgt)
    val (psfX, psfY, psfZ) = dim(istPsf)
    // Same odd-size reduction as in dim2x2, applied on each of the three axes.
    val oddX = if (psfX % 2 == 1) psfX else psfX - 1 // reduce an even dimension
    val oddY = if (psfY % 2 == 1) psfY else psfY - 1 // reduce an even dimension
    val oddZ = if (psfZ % 2 == 1) psfZ else psfZ - 1 // reduce an even dimension
    val (kernelX, kernelY, kernelZ) = (oddX, oddY, oddZ)

    require(kernelX > 0 && kernelY > 0 && kernelZ > 0, "psf too small")
    val (psfHalfX, psfHalfY, psfHalfZ) = (kernelX / 2, kernelY / 2, kernelZ / 2)

    // (2) prepare array
    val tgt = istToArr(istTgt)
    val psf = istToArr(istPsf)
    val result = Array.ofDim[Float](tgtZ, tgtY, tgtX)

    // (3) convolution, with the kernel clipped at the image borders
    for (tz <- 0 until tgtZ) {
      val resultTz = result(tz)
      // front
      val rz0 = math.max(-psfHalfZ, -tz)
      val rz1 = math.min(psfHalfZ, tgtZ - tz - 1)
      for (ty <- 0 until tgtY) {
        val resultTzTy = resultTz(ty)
        // upper
        val ry0 = math.max(-psfHalfY, -ty)
        val ry1 = math.min(psfHalfY, tgtY - ty - 1)
        for (tx <- 0 until tgtX) {
          // left
          val rx0 = math.max(-psfHalfX, -tx)
          val rx1 = math.min(psfHalfX, tgtX - tx - 1)
          // v * v
          var acc = 0f
          for (rz <- rz0 to rz1) {
            // The PSF is mirrored in z, y and x alike.
            val psf1 = psf(psfHalfZ - rz)
            val tgt1 = tgt(tz + rz)
            for (ry <- ry0 to ry1) {
              val psf2 = psf1(psfHalfY - ry)
              val tgt2 = tgt1(ty + ry)
              for (rx <- rx0 to rx1) acc += psf2(psfHalfX - rx) * tgt2(tx + rx)
            }
          }
          resultTzTy(tx) = acc
        }
      }
    }

    // (4) finalize
    arrToIst(result)
  }
}
