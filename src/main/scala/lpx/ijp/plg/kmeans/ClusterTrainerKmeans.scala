/*
 * Runs KmeansSimpleIter with k and the iteration count, and returns its assignments and centroids
 * while dropping the third element of the result.
 */
package lpx.ijp.plg.kmeans

import lpx.ijp.lib.ProcTitlerUtil;
final class ClusterTrainerKmeans (k: Double, iter: Int) extends ClusterTrainerBase {
   def toStr () = ProcTitlerUtil ("kmeans", k, iter);
   def apply (vectors: Array[Array[Float]]) = {
      val (is, fs, _)= {
         import lpx.ijp.lib.cluster.KmeansSimpleIter;
         KmeansSimpleIter.proc (vectors, k, iter);
      }
      (is, fs);
   }
}
