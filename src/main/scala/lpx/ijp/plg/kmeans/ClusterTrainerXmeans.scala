/*
 * Calls Xmeans.proc with 2, k and forceForX and returns its assignments and centroids; forceForX
 * is not shown in the title.
 */
package lpx.ijp.plg.kmeans

import lpx.ijp.lib.ProcTitlerUtil;
final class ClusterTrainerXmeans (k: Double, forceForX: Boolean) extends ClusterTrainerBase {
   def toStr () = ProcTitlerUtil ("xmeans", k);
   def apply (vectors: Array[Array[Float]]) = {
      val (is, fs, _)= {
         import lpx.ijp.lib.cluster.Xmeans;
         new Xmeans (vectors) proc (2, k, forceForX);
      }
      (is, fs);
   }
}
