package lpx.ijp.lib.carta.jni

import lpx.ijp.lib.supl.active.CondenserGa
import lpx.ijp.lib.supl.active.Condenser

/**
 * Cria um condensador.
 */
object OptimizerCondenserMaker {

  /** GA base condenser; null if any parameter is below 1. */
  def gaBase(iter: Int = 20, numIld: Int = 1, popIld: Int = 30, migItv: Int = 1): Condenser =
    // Every count must be at least 1; the defaults 20, 1, 30, 1 all pass.
    if(
      iter < 1 ||
      numIld < 1 ||
      popIld < 1 ||
      migItv < 1     ) null
    else new CondenserGa(
      iter, numIld, popIld, migItv
    )

}
