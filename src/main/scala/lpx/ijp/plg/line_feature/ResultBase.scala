/*
 * Common shape for per-slice feature values. getByName pairs names with values by position, so
 * unnamed results always give None.
 */
package lpx.ijp.plg.line_feature

abstract class ResultBase {
  def add(name: String, value: Double)
  def nameArr(): Array[String] = Array.empty
  def getArray: Array[Double]

  def getByName(searchName: String): Option[Double] =
    nameArr().zip(getArray).find(searchName == _._1).map(_._2)

}
