/*
 * Classifies every pixel of a feature stack into one float slice: each stack slice is one feature,
 * the estimator is built from the Arff, and each pixel's feature vector is passed to it.
 */
package lpx.ijp.plg.arff

import ij.ImageStack

import lpx.ijp.lib.UtilImg

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcStkToSli

import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.Estimator

// ImageStack[Float] -> ImageProcessor[Float](byte)
class ClassifyFtStk(awf: ArffWithFilename, machine: Arff => Estimator) extends ProcStkToSli {

  def titlePostfix = awf.basename
  def procStkToSli(istFt: ImageStack) = ImgF.mkRet(istFt){ ipDst =>
    val ips = UtilImg.ist2ips(istFt)
    val ftDim = ips.size
    // The Arff's last attribute holds the label, so the stack must have exactly one slice fewer
    // than the Arff has attributes.
    require(ftDim == awf.arff.attrsSize - 1, "feature dim mismatch")

    val estim = machine(awf.arff)
    val ftVect = Array.ofDim[Float](ftDim)

    for (i <- 0 until ipDst.getPixelCount) {
      for (j <- 0 until ftDim) ftVect(j) = ips(j).getf(i)
      ipDst.setf(i, estim.estimate(ftVect))
    }
  }
}
