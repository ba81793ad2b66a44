package lpx.ijp.lib.rng

object Kiss99Obj {
  /**
   * Default start values for y and z used by create; y is nonzero as the constructor requires.
   */
  val defaultSeedY    = 362436000L  // y must != 0L
  val defaultSeedZ    = 521288629L
}
