package lpx.ijp.lib.supl

/** Builds an estimator from the samples weighted by distr (the weak learner of AdaBoost). */
trait CanLearn {
  def apply(arff: Arff, distr: Array[Float]): Estimator
}
