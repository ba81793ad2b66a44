/*
 * Holds one curve as parallel arrays, where index i pairs a radius with its density.
 */
package lpx.ijp.plg.granulometry

final class Result(val radiusArr:Array[Float], val densityArr:Array[Float]) {
  lazy val size = radiusArr.length
}
