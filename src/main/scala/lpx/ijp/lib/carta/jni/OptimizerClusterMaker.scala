/*
 * Builds cluster generators from iteration counts, giving null rather than a generator when either
 * count is below 1.
 */
package lpx.ijp.lib.carta.jni

import lpx.ijp.lib.carta.ClusterGenerator
import lpx.ijp.lib.carta.ClusterGeneratorBlSom
import lpx.ijp.lib.carta.ClusterGeneratorEvolvingTreeBlSom

/**
 * Cria um agrupador de seqüências.
 */
object OptimizerClusterMaker {

  /** BLSOM base generator. */
  def blsomBase (iter1 : Int = 5 , iter2 : Int = 10) : ClusterGenerator =
    // For example, blsomBase(0, 10) returns null, while blsomBase() uses 5 and 10.
    if(iter1 < 1 || iter2 < 1) null
    else new ClusterGeneratorBlSom(iter1, iter2)

  /** ETBS base generator. */
  def etbsBase (iter1 : Int       = 5    ,
                iter2 : Int       = 10   ,
                useSomGlobalBmu   : Boolean = true) : ClusterGenerator =
    // The same rule applies here, and useSomGlobalBmu is only passed through.
    if(iter1 < 1 || iter2 < 1) null
    else new ClusterGeneratorEvolvingTreeBlSom (
      iter1, iter2, useSomGlobalBmu
    )

}
