/*
 * Gives morphology subclasses one Min and one Max filter built on the same neighbourhood.
 */
package lpx.ijp.plg.filter3d

abstract class MorphoBase(nei: NeiBase) {
  val eroder = new Min(nei)
  val dilater = new Max(nei)
}
