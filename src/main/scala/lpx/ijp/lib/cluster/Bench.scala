/*
 * Generates clustered synthetic points once, then hands slices of them to a callback for each
 * combination of dimension count and point count taken from the two ranges. The dimension loop is
 * outer and the point loop is inner, and the benchmark prints one result row per combination.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util._
import lpx.ijp.lib.rng._
import lpx.ijp.lib.supl._

class Bench( rnd:RngBase, nCenter:Int, centerDist:Float, nRangePts:NumRangeBase, 
    nRangeDim:NumRangeBase, iterOrSec:Int ) {

  private[this] val maxNumPts = nRangePts.maxInt
  private[this] val maxNumDim = nRangeDim.maxInt 

  private  val centers : Array[Array[Float]] = (0 until nCenter ).map{_ =>
    (for(i <- 0 until maxNumDim) yield (rnd.nextFloat * centerDist)).toArray
      }.toArray
  /**
   * Each point adds unit Gaussian noise to every coordinate of a randomly picked center, so each
   * point has maxNumDim coordinates.
   */
  val vectors : Array[Array[Float]] = (0 until maxNumPts).map{_ =>
    val center = rnd.pickOne(centers)
    val pt = for ( cx <- center ) yield (rnd.nextGaussian.toFloat + cx )
    pt
      }.toArray
        
  /** @param cb takes the vectors restricted to each combination of nDim and nPts */
  def iterateOncePerEachSituation ( cb: Array[Array[Float]]=>Unit
  ) : Unit = {
    nRangeDim.iterateInt{ nDim => 
      // Keeps only the first nDim coordinates, so with nDim 2 the point (1.2, 3.4, 5.6) becomes
      // (1.2, 3.4); later slices reuse this array.
      val vectorsInSubspace = vectors.map( _.take(nDim) ) //select dimension at first
      nRangePts.iterateInt{ nPts =>
        cb ( vectorsInSubspace.take(nPts) ) //select points
      }
    }
  }

  def benchVecotorQuantizer ( vq:VectorQuantizerBase  ) {
    println("#nDim nPts millisec numPrototypes meanDist" )
    iterateOncePerEachSituation { vectors =>
      val (d,fs) = getBenchMs(iterOrSec){  vq.getPrototypeVectors(vectors) }
      val meanDist = DistanceEuclidean.meanErr( fs , vectors )
      println( "%s %s %s %s %s".format( vectors(0).size, vectors.size, d, fs.size ,meanDist) )
    }
  }
}
