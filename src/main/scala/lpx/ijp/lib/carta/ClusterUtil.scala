/*
 * Exposes Cluster data as plain functions on a given cluster: an element's tile coordinates (or -1
 * when no element has that id), grid width and height, element ids and their count.
 */
package lpx.ijp.lib.carta

object ClusterUtil {

  def getTileYOfElemId(cl: Cluster, elemId: Int): Int = 
    cl getTileXyOfElemId elemId map (_._2) getOrElse -1

  def getTileXOfElemId(cl: Cluster, elemId: Int): Int = 
    cl getTileXyOfElemId elemId map (_._1) getOrElse -1

  def getElemIds(cl: Cluster): Array[Int] = cl.ids

  def getHeight (cl: Cluster): Int = cl.somSize match {case (_, ret) => ret}
  def getWidth  (cl: Cluster): Int = cl.somSize match {case (ret, _) => ret}
  def getTotalCards(cl: Cluster): Int = cl.ids.size

  def getString (cl: Cluster): String = cl.toString

  def getDefaultInit(): Cluster = Cluster.init

}
