/*
 * Builds a BlSom grid of somX by somY cells over the vectors and takes its prototypes as
 * centroids. Each vector is then labelled with the index of its nearest prototype. On one handle
 * the steps run in order: init, then a first train pass, then a second train pass with a smaller
 * second argument.
 */
package lpx.ijp.plg.kmeans

import lpx.ijp.lib.ProcTitlerUtil;
final class ClusterTrainerBlSom (somX: Int, somY: Int, 
      iter1: Int, iter2: Int) extends ClusterTrainerBase {

   def toStr () = ProcTitlerUtil ("blSom", somX, somY, iter1, iter2);
   def apply (vectors: Array[Array[Float]]) = {
      // The dimension comes from the first vector, so an empty input array throws here, and every
      // vector must have at least this many components.
      val nDim= vectors (0).length;
      val centroids= {
         import lpx.ijp.lib.cluster.BlSom;
         val somHdl= new BlSom (nDim, somX, somY);
         somHdl init vectors;
         somHdl train (vectors, (somX + somY) / 2.0f, iter1);
         // The second-phase argument is a quarter of the summed sides, floored at 3: for 10x10 the
         // first pass gets (10+10)/2 = 10.0 and this pass gets max(3, 5) = 5.0.
         somHdl train (vectors, 3.0f max ((somX + somY) / 4.0f), iter2);
         somHdl getPrototypes;
      }
      val assigns= {
         import lpx.ijp.lib.Util.accArr;
         accArr [Int] { acc => 
   
         // nearest centroid by squared Euclidean distance
         for (v <- vectors) {
            var nearIdx= 0; {
               var nearDistSq= Double.MaxValue;
               for ((centroid, idx) <- centroids.zipWithIndex) {
                  var dist= 0d;
                  for (i <- 0 until nDim) {
                     val diff= v (i) - centroid (i);
                     dist += (diff * diff).toDouble;
                  }
                  // Strict less-than keeps the lowest index among equally near prototypes, and an
                  // empty prototype set leaves index 0.
                  if (dist < nearDistSq) {
                     nearDistSq= dist;
                     nearIdx= idx;
                  }
               }
            }
            acc += nearIdx;
         }}
      }
      (assigns, centroids);
   }
}
