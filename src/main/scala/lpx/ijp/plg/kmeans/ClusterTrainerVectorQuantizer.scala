/*
 * Runs a preconfigured VectorQuantizerWithScaler on the vectors and keeps only its prototypes.
 * Each vector is then labelled with its nearest prototype under squared Euclidean distance, and
 * the title is the raw configuration string.
 */
package lpx.ijp.plg.kmeans

import lpx.ijp.lib.cluster.VectorQuantizerWithScaler;
import lpx.ijp.lib.supl.Arff;
import lpx.ijp.lib.supl.DistanceEuclideanSq;

import lpx.ijp.lib.ProcTitlerUtil;
final class ClusterTrainerVectorQuantizer (vqWithScaler: VectorQuantizerWithScaler, 
      vqStr: String) extends ClusterTrainerBase {

   def toStr () = ProcTitlerUtil (vqStr);

   def apply (vectors: Array[Array[Float]]) = {
      // The scaler returned beside the prototypes is discarded, and the distances below use the
      // input vectors as given.
      val prototypes= (vqWithScaler getScalerAndPrototypes (
         Arff.vectors2oneClassArff (vectors)
      ))._2;

      val assigns= vectors map { v => 
         var assign= 0;
         var minDistSq= Float.MaxValue;
         for ((pv, i) <- prototypes.zipWithIndex) {
            val distSq= DistanceEuclideanSq (v, pv, v.length);
            // Strict comparison keeps the first of several equally distant prototypes; with no
            // prototypes every label stays 0.
            if (distSq < minDistSq) {
               minDistSq= distSq;
               assign= i;
            }
         }
         assign;
      }
      (assigns, prototypes);   
   }
}
