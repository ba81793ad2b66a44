package lpx.ijp.lib.supl.active

import lpx.ijp.lib.Util._
import lpx.ijp.lib.carta._
import lpx.ijp.lib.supl.Arff

import scala.collection.mutable.ArrayBuffer

trait QueryGenerator {
  /**
    * Generates new query (samples which labels are requested to an oracle).
    * @param unknownArff Input features which oracle knows its labels.
    * @param knownArff Samples which labels are known.
    * @return Indexes which forms a new query (the requested labels are corresponded to unknownArff).
    */
  def generateNewQueryIdxs(unknownArff: Arff, knownArff: Arff): Array[Int]

  /** Create queries from unannotated samples in tile, at most one per SOM unit. (helper for etsom, carta) */
  final protected def tile2queryIdxs(
    cl: Cluster, ft: FeatureFile, probAnn: Double, rnd: lpx.ijp.lib.rng.RngBase
  ): Array[Int] = {
    accArr((acc: ArrayBuffer[Int]) => {
      val (rows, cols) = cl.somSize
      // Flags are indexed [somY][somX], so rows follow Y.
      val xyFlags: Array[Array[Boolean]] = Array.ofDim(rows, cols)
      cl.foreachElems((elem) => {
        // x0 == 1 marks an unannotated sample. A SOM unit is flagged on its first unannotated
        // element whether or not the draw succeeds, so each unit gets one draw and yields at most
        // one query.
        if (ft(elem.id).x0 == 1 && ! xyFlags(elem.somY)(elem.somX)){
          xyFlags(elem.somY)(elem.somX) = true
          // With probAnn 1, every unit holding an unannotated sample contributes one.
          if (rnd.nextFloat() < probAnn)
            acc += ft(elem.id).z
        }
      })
    })
  }

  /** Indexes of all unannotated samples in tile. */
  final protected def getUnannotated(cl: Cluster, ft: FeatureFile): Array[Int] = {
    accArr((acc: ArrayBuffer[Int]) => {
      cl.foreachElems(elem => {
        if (ft(elem.id).x0 == 1)
          acc += ft(elem.id).z
      })
    })
  }
}
