/*
 * Contract for clustering backends: per-vector cluster indices plus centroid vectors.
 */
package lpx.ijp.plg.kmeans

trait ClusterTrainerBase {
   def toStr ():String;
   def apply (vectors: Array[Array[Float]]): (Array[Int], Array[Array[Float]]);
}
