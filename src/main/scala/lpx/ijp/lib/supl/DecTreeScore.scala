/*
 * Scores candidate binary splits for a decision-tree builder: each scorer gets the builder, the
 * parent population popAB and the two branches popA and popB, all as arrays of sample indices, and
 * returns a Float. Impurity-based scorers return the negated size-weighted sum of branch
 * impurities, so a higher score means purer branches. The impurity and entropy values come from
 * the builder's calcHc, createProbsForImpurity and responseVars. str2scorer picks a scorer from a
 * one-letter code.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.supl.CartUtil._

object DecTreeScore {

  /**
   * The code is matched case-insensitively, and "G" and "-" both give gini. Any other letter
   * throws a MatchError.
   */
  def str2scorer(s: String): GoodnessScore =
    s.toUpperCase match {
      case "G" => gini _
      case "-" => gini _
      case "E" => entropy _
      case "Q" => quinlan _
      case "W" => wehenkel _
      case "M" => misclassification _
      case "R" => regression _
    }

  // scores a split of popAB into the branches popA and popB
  type GoodnessScore = (CartBuilderBase, Array[Int], Array[Int], Array[Int]) => Float

  /**
   * Like gini, but each branch is weighted by the summed distr weights of its samples rather than
   * its count, and class probabilities come from the weighted variant.
   */
  def mkGiniForBoost(distr: Array[Float]): GoodnessScore =
    (cart, popAB, popA, popB) => {
      -totalDistr(popA, distr) * giniImpurityWithDistr(cart, popA, distr) -
      totalDistr(popB, distr) * giniImpurityWithDistr(cart, popB, distr)
    }

  def gini(cart: CartBuilderBase, popAB: Array[Int], popA: Array[Int], popB: Array[Int]): Float = {
    -popA.size * giniImpurity(popA, cart) - popB.size * giniImpurity(popB, cart)
  }

  def entropy(cart: CartBuilderBase, popAB: Array[Int], popA: Array[Int], popB: Array[Int]): Float = {
    -popA.size * cart.calcHc(popA) - popB.size * cart.calcHc(popB)
  }

  /**
   * Gain ratio: the information gain divided by the split's own entropy. For example, with 1 of 4
   * samples in popA, rA = 0.25, rB = 0.75 and ht ≈ 0.811.
   */
  def quinlan(cart: CartBuilderBase, popAB: Array[Int], popA: Array[Int], popB: Array[Int]): Float = {
    val rA = popA.size / popAB.size.toFloat
    val rB = 1.0f - rA
    val mutInfo = cart.calcHc(popAB) - rA * cart.calcHc(popA) - rB * cart.calcHc(popB)
    val ht = - rA * log2(rA) - rB * log2(rB)
    mutInfo / ht
  }

  /**
   * Twice the gain divided by the sum of the parent entropy and the split entropy.
   */
  def wehenkel(cart: CartBuilderBase, popAB: Array[Int], popA: Array[Int], popB: Array[Int]): Float = {
    val rA = popA.size / popAB.size.toFloat
    val rB = 1.0f - rA
    val hc = cart.calcHc(popAB)
    val mutInfo = hc - rA * cart.calcHc(popA) - rB * cart.calcHc(popB)
    val ht = - rA * log2(rA) - rB * log2(rB)
    2.0f * mutInfo / (hc + ht)
  }

  def misclassification(cart: CartBuilderBase, popAB: Array[Int], popA: Array[Int], popB: Array[Int]): Float = {
    -popA.size * misclassImpurity(popA, cart) - popB.size * misclassImpurity(popB, cart)
  }

  def regression(cart: CartBuilderBase, popAB: Array[Int], popA: Array[Int], popB: Array[Int]): Float = {
    -popA.size * varianceImpurity(popA, cart) - popB.size * varianceImpurity(popB, cart)
  }

  //Helper functions

  def totalDistr(pop: Array[Int], distr: Array[Float]): Float =
    // Indices in pop must be valid positions in distr.
    pop.foldLeft(0.0f)((acc, i) => acc + distr(i))

  private def giniImpurity(pop: Array[Int], cart: CartBuilderBase): Float = {
    1.0f - cart.createProbsForImpurity(pop).foldLeft(0.0f) { (acc, p) =>
      if (p > 0.0f)
        acc + p * p
      else
        acc
    }
  }

  private def giniImpurityWithDistr(cart: CartBuilderBase, pop: Array[Int], distr: Array[Float]): Float = {
    1.0f - cart.createProbsForImpurityWithDistr(pop, distr).foldLeft(0.0f){ (acc, p) =>
      if (p > 0.0f)
        acc + p * p
      else
        acc
    }
  }

  private def misclassImpurity(pop: Array[Int], cart: CartBuilderBase): Float =
    // One minus the largest class probability, so a single-class branch scores 0.
    1.0f - cart.createProbsForImpurity(pop).max

  private def varianceImpurity(pop: Array[Int], cart: CartBuilderBase): Float = {
    // This is the sum of squared deviations, not divided by the count. For an empty pop the NaN
    // mean is never used, because the fold below returns 0.
    val mean = pop.foldLeft(0.0f)((acc, p) => acc + cart.responseVars(p)) / pop.size
    pop.foldLeft(0.0f) { (acc, p) =>
      val diff = cart.responseVars(p) - mean
      acc + diff * diff
    }
  }

}
