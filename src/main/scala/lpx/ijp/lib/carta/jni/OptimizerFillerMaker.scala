package lpx.ijp.lib.carta.jni

import lpx.ijp.lib.carta.ClusterFiller
import lpx.ijp.lib.carta.ClusterFillerNop
import lpx.ijp.lib.carta.ClusterFillerNear

/**
 * Cria um preenchedor de seqüências.
 */
object OptimizerFillerMaker {

  /** NOP filler. */
  def baseNop() : ClusterFiller = ClusterFillerNop
  
  /** Near filler. */
  def baseNear() : ClusterFiller = ClusterFillerNear

}
