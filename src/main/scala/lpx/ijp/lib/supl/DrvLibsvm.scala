/*
 * Trains a libsvm model, linear or RBF kernel, from a scaled Arff while the object is being
 * constructed, then predicts single vectors after scaling them with the given Scaler. The
 * parameter block is built before the model because training reads it, and estimate only reads the
 * finished model.
 */
package lpx.ijp.lib.supl

import libsvm.svm;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_print_interface;
import libsvm.svm_problem;

final class DrvLibsvm(
    scaledArff: Arff,
    svmType: Int,
    isRbf: Boolean,
    paramC: Double,
    paramG: Double,
    scaler: Scaler,
    weights: Array[Double]) extends Estimator {

  private object NoPrint extends svm_print_interface {
    def print(s: String) {}
  }

  // Silences libsvm's training output; the print hook is global to the library, so it holds for
  // every later training.
  svm.svm_set_print_string_function(NoPrint)

  private val param = {
    val prm = new svm_parameter
    prm.svm_type = svmType
    prm.kernel_type = if (isRbf) svm_parameter.RBF else svm_parameter.LINEAR
    prm.degree = 3
    prm.gamma = paramG match {
      // A non-positive gamma falls back to one over the feature count, since the last attribute is
      // the label: 11 attributes give 1/10 = 0.1.
      case x if x <= 0.0 => 1.0 / (scaledArff.attrsSize - 1)
      case x => x
    }
    prm.coef0 = 0
    prm.nu = 0.5
    prm.cache_size = 100
    prm.C = paramC
    prm.eps = 1e-3
    prm.p = 0.1
    prm.shrinking = 0
    prm.probability = 0

    if (weights.isEmpty) {
      prm.nr_weight = 0
      prm.weight_label = Array.ofDim[Int](0)
      prm.weight = Array.ofDim[Double](0)
    } else {
      prm.nr_weight = weights.size
      // Weight i is paired with class label i, so the labels must be the integers 0, 1, 2 and so
      // on.
      prm.weight_label = (0 until weights.size).toArray
      prm.weight = weights
    }
    prm
  }

  private val model = {
    val prob = new svm_problem
    val n = scaledArff.dataSize
    val k = scaledArff.attrsSize - 1

    prob.l = n

    val xs = Array.ofDim[Array[svm_node]](n)
    val ys = Array.ofDim[Double](n)

    var i = 0

    while (i < n) {
      val valLine = scaledArff.valLines(i)
      val x = Array.ofDim[svm_node](k)
      var j = 0
      while (j < k) {
        val node = new svm_node
        node.index = j + 1
        node.value = valLine(j)
        x(j) = node
        j = j + 1
      }
      xs(i) = x
      ys(i) = valLine.last
      i = i + 1
    }

    prob.x = xs
    prob.y = ys

    // svm_check_parameter returns null when the settings are valid and an error text otherwise.
    Option(svm.svm_check_parameter(prob, param)) match {
      case Some(errMsg) =>
        throw new IllegalArgumentException(errMsg)
      case _ =>
    }
    svm.svm_train(prob, param)
  }

  def estimate(vectNotScaled: Array[Float]): Float = {
    val vect = scaler applyTo vectNotScaled

    val k = scaledArff.attrsSize - 1
    val x = Array.ofDim[svm_node](k)
    var j = 0
    while (j < k) {
      val node = new svm_node
      node.index = j + 1
      node.value = vect(j)
      x(j) = node
      j = j + 1
    }
    svm.svm_predict(model, x).toFloat

  }

}
