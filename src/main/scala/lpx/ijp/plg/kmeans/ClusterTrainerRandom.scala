/*
 * Draws k random centroids with the first vector's dimension, then labels every vector against
 * them with Kmeans.assignVectors; no refinement step follows.
 */
package lpx.ijp.plg.kmeans

import lpx.ijp.lib.ProcTitlerUtil;
final class ClusterTrainerRandom (k: Double) extends ClusterTrainerBase {
   def toStr () = ProcTitlerUtil ("random", k);
   def apply (vectors: Array[Array[Float]]) = {
      import lpx.ijp.lib.cluster.Kmeans;

      val centroids= Kmeans.getRandomCentroids (vectors, k, vectors (0).length);
      val assign= Kmeans.assignVectors (vectors, centroids);          
      (assign, centroids);
   }
}
