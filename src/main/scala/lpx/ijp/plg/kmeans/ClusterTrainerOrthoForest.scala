/*
 * Grows an OrthoForest from the vectors, which are wrapped as a one-class Arff. It takes
 * prototypes either empirically from that Arff or from the whole forest, then labels each vector
 * through Kmeans.assignVectors.
 */
package lpx.ijp.plg.kmeans

import lpx.ijp.lib.ProcTitlerUtil;
final class ClusterTrainerOrthoForest (nTrees: Int, nFeaturesGiven: Double, 
      maxPopInLeafGiven: Double, bootstrap: Boolean, prototypeType: Symbol) 
      extends ClusterTrainerBase {

   /**
    * prototypeType is not part of the title, so runs with 'empirical and 'all get the same label.
    */
   def toStr () = ProcTitlerUtil ("orthoForest", 
      nTrees, nFeaturesGiven, maxPopInLeafGiven, bootstrap);
   
   import lpx.ijp.lib.cluster.OrthoForestParams;

   import lpx.ijp.lib.supl.Arff;

   private val param= {
      new OrthoForestParams (
         nTrees, nFeaturesGiven, maxPopInLeafGiven, bootstrap
      );
   }
   def apply (vectors: Array[Array[Float]]) = {
      import lpx.ijp.lib.cluster.Kmeans;

      val arff= Arff.vectors2oneClassArff (vectors);
      val forest= param.mkForest (arff);
      // Only 'empirical and 'all are matched; any other symbol raises MatchError.
      val prototypes= prototypeType match {
         case 'empirical => forest getEmpiricalPrototypes (arff);
         case 'all => forest.getAllPrototypes;
      }
      val assigns= Kmeans.assignVectors (vectors, prototypes);
      (assigns, prototypes);   
   }
}
