/*
 * Turns a feature stack into a per-class probability stack. Each pixel's feature vector goes to a
 * probability estimator, and the normalized probability of class z is written to output slice z.
 * The output has the width and height of the first feature slice.
 */
package lpx.ijp.plg.arff

import ij.ImageStack

import lpx.ijp.lib.UtilImg

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcStk

import lpx.ijp.lib.supl.Estimator
import lpx.ijp.lib.supl.EstimatorProb
import lpx.ijp.lib.supl.Arff

// ImageStack[Float] -> ImageStack[Float]
class ProbabilitiesFromFtStk(awf: ArffWithFilename, machine: Arff => Estimator) extends ProcStk {

  def titlePostfix = awf.basename
  def procStk(istFt: ImageStack) = {
    val ipsFt = UtilImg.ist2ips(istFt)
    val ftDim = ipsFt.size
    require(ftDim == awf.arff.attrsSize - 1, "feature dim mismatch")

    val estim = machine(awf.arff)
    // Machines that do not produce an EstimatorProb are rejected before any pixel work starts.
    require(estim match {case e: EstimatorProb => true case _ => false} , "not estimatorProb")
    val estimProb = estim.asInstanceOf[EstimatorProb]

    val ftVect = Array.ofDim[Float](ftDim)

    // One call on the still all-zero vector is used only for the length of its result, which sets
    // the class count and so the number of output slices.
    val nClass = estimProb.estimateClassProbRaw(ftVect).size
    val (w, h) = UtilImg.dim(ipsFt(0)) 
    ImgF.mkFilledIstRet(w, h, nClass){ istPr =>
      val ipsPr = UtilImg.ist2ips(istPr)
      for (p <- 0 until ipsPr(0).getPixelCount) {
        for (j <- 0 until ftDim) ftVect(j) = ipsFt(j).getf(p)
        // ftVect is reused for every pixel, so each probability array is read before the next
        // pixel overwrites the vector.
        val probs = estimProb.estimateClassProbNormalized(ftVect)
        for (z <- 0 until nClass) ipsPr(z).setf(p, probs(z))
      }
    }
  }
}
