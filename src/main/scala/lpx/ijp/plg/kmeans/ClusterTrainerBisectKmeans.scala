/*
 * Adapts BisectKmeans to the trainer contract by keeping its assignments and centroids and
 * discarding the third element of its result.
 */
package lpx.ijp.plg.kmeans

import lpx.ijp.lib.ProcTitlerUtil;
final class ClusterTrainerBisectKmeans (k: Double) extends ClusterTrainerBase {
   def toStr () = ProcTitlerUtil ("bisectKmeans", k);
   def apply (vectors: Array[Array[Float]]) = {
      val (is, fs, _)= {
         import lpx.ijp.lib.cluster.BisectKmeans;
         new BisectKmeans (vectors) proc (k);
      }
      (is, fs);
   }
}
