/*
 * Grows an EvolvTree from the vectors, which are wrapped as a one-class Arff, and returns the
 * tree's prototypes as centroids. Each vector's label is the position of its findBmu node in
 * tree.fringe. The parameter object is fixed once from the constructor arguments and reused by
 * every apply.
 */
package lpx.ijp.plg.kmeans

import lpx.ijp.lib.ProcTitlerUtil;
final class ClusterTrainerEvolvTree (
      divFactor: Int, divThr: Double, bmuDecay: Double /* 0.9 */,
      growingThr: Double, maxNumBmu: Double, isSimple: Boolean,
      eta0: Double, sigma0: Double, tau1: Double, tau2: Double, postKmeans: Int)
      extends ClusterTrainerBase {
   
   def toStr () = ProcTitlerUtil ("evolvTree", 
      divFactor, divThr, bmuDecay, growingThr, maxNumBmu, isSimple, eta0, sigma0, tau1, tau2, postKmeans);
   
   import lpx.ijp.lib.cluster.EvolvTreeParams;

   import lpx.ijp.lib.supl.Arff;
   import lpx.ijp.lib.supl.Scaler;

   /**
    * Built once per trainer with the scaler from string "N" and the trailing "-" argument, then
    * shared by all apply calls.
    */
   private val param= {
      val scalerArff= Scaler.str2arffScaler ("N");
      new EvolvTreeParams (
         scalerArff,
         divFactor, divThr, bmuDecay, growingThr, maxNumBmu,
         isSimple, eta0, sigma0, tau1, tau2,
         postKmeans, "-"
      );
   }
   def apply (vectors: Array[Array[Float]]) = {

      val tree= param.mkTree (Arff.vectors2oneClassArff (vectors));
      val centroids= tree.getPrototypes;

      // Maps each fringe node to its position in the fringe; if findBmu returns a node not in this
      // map, the lookup throws NoSuchElementException.
      val hash= tree.fringe.zipWithIndex.toMap;
      val assigns= vectors map { v => hash (tree.findBmu (v, false)) };

      (assigns, centroids);
   }
}
