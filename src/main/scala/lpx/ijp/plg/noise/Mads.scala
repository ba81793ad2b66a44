package lpx.ijp.plg.noise

/**
 * @param mad	raw mad
 * @param amad	abs mad
 * @param noiseSd	abs mad / 0.6745
 * @param sd		sd of entire image
 */
class Mads(val mad: Double, val amad: Double,
  val noiseSd: Double,  val sd: Double)
