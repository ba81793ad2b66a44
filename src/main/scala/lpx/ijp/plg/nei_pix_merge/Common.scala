/*
 * Image property key under which the serialized cluster tree travels.
 */
package lpx.ijp.plg.nei_pix_merge

object Common {

  val ImpProp = "LpxNeiPixMerge"

}
