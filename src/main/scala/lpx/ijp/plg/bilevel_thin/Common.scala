/*
 * Keeps one shared ImageJ-skeleton thinner with dot removal and elongation off.
 */
package lpx.ijp.plg.bilevel_thin

object Common {
  val ijSkel = new BilevelThinIj(false, false)
}
