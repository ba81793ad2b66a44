/*
 * Marks each pixel with the smaller of its east and south vector distances.
 */
package lpx.ijp.plg.stk_filter

object NeiPixDistMin extends NeiPixDist("npdMin") {
  def vects2dist(arr00: Array[Float], arrE0: Array[Float], arr0S: Array[Float]) =
    dist(arr00, arrE0) min dist(arr00, arr0S)
}
