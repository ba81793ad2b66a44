/*
 * Parses the parameter string once and returns a builder that, for each training Arff, grows a
 * tree and counts how many scaled rows of each class land in each leaf. The counts are wrapped in
 * an estimator.
 */
package lpx.ijp.lib.cluster

import scala.collection.mutable.{ HashMap => MutableHashMap }
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.Util

object EvolvTreeEstimatorUtil {
  
  def mkEstimatorBuilder(arg: String): Arff => EvolvTreeEstimator = {
    val params: EvolvTreeParams = EvolvTreeUtil.parseArg(arg)
    
    (arffNotScaled: Arff) => {
      val etree = params.mkTree(arffNotScaled)
      val nClass: Int = arffNotScaled.attrs.last.binSize
      val hash = Util.accMap{ (acc: MutableHashMap[EvolvTreeNode, Array[Float]]) =>
        for (v <- etree.arffScaled.valLines)
          // A row with class index 2 among 3 classes adds 1 at position 2 of its leaf's array; a
          // leaf that gets no row has no entry.
          acc.getOrElseUpdate(etree.findBmu(v, false), Array.ofDim(nClass))(v.last.toInt) += 1
      }.toMap
      new EvolvTreeEstimator(etree, hash)
    }
  }
}
