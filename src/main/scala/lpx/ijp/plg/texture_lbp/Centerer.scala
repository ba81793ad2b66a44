/*
 * Interface that reduces a 3x3 neighbourhood to one center intensity, plus a title postfix.
 */
package lpx.ijp.plg.texture_lbp

abstract class Centerer(val postfix: String) {
  def apply(float9: Array[Float]): Float
}
