/*
 * Marks each pixel with the larger of its east and south vector distances.
 */
package lpx.ijp.plg.stk_filter

object NeiPixDistMax extends NeiPixDist("npdMax") {
  def vects2dist(arr00: Array[Float], arrE0: Array[Float], arr0S: Array[Float]) =
    dist(arr00, arrE0) max dist(arr00, arr0S)
}
