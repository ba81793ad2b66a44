/*
 * Holds the training settings and rejects out-of-range values at construction through assertions.
 * It also supplies the neighbourhood weight for each tree distance and round.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.Scaler

final case class EvolvTreeParams(scalerFunc: Arff => Scaler, nDiv: Int, divThrGiven: Double, bmuDecay: Double, growThr: Double, maxNumBmuGiven: Double, simple: Boolean, eta0: Double, sigma0: Double, tau1: Double, tau2: Double, postKmeans: Int, rndSeed: String) {
  import math.exp

  assert(nDiv >= 2, "nDiv must be >= 2")
  assert(bmuDecay > 0.0 && bmuDecay <= 1.0, "bmuDecay must be 0 - 1")
  assert(eta0 > 0.0 && eta0 <= 1.0, "eta0 must be 0 - 1")
  assert(sigma0 > 0.0 && sigma0 <= 1.0, "sigma0 must be 0 - 1")
  assert(tau1 > 0, "tau1 must be > 0")
  assert(tau2 > 0, "tau2 must be > 0")
  assert(postKmeans >= 0, "postKmeans must be >= 0")

  def calculateUpdateFactor(treeDist: Double, round: Int): Double = {
    if (simple)
      // Simple mode ignores both distance and round.
      sigma0
    else {
      // Example: sigma0 0.8, tau1 4 and round 0 give 1 for treeDist 0 and exp(-1/1.28) ≈ 0.46 for
      // treeDist 1; later rounds shrink sigma and so the factor.
      val sigma: Double = sigma0 * exp(-round / tau1)
      val distSq: Double = treeDist * treeDist
      val sigmaSq: Double = sigma * sigma
      exp(-distSq / (2 * sigmaSq))
    }
  }
  /**
   * Construction trains the tree fully, so this returns a trained tree.
   */
  def mkTree(arff: Arff): EvolvTree = new EvolvTree(arff, this)
}
