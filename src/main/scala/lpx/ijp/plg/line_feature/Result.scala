/*
 * Unnamed result that only appends values in order and ignores names; Measure uses it for the
 * slices after the first.
 */
package lpx.ijp.plg.line_feature

import scala.collection.mutable.ArrayBuffer

class Result (values:ArrayBuffer[Double]= new ArrayBuffer[Double]()) extends ResultBase {
  def add(name:String, value: Double) = {
    values += value
  }
  def getArray = values.toArray
}
