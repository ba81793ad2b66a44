/*
 * Named result that appends each value and its name to parallel buffers, so nameArr and getArray
 * stay index-aligned for column headers and getByName.
 */
package lpx.ijp.plg.line_feature

import scala.collection.mutable.ArrayBuffer

class ResultWithName (values:ArrayBuffer[Double]= new ArrayBuffer[Double](),
  names:ArrayBuffer[String] = new ArrayBuffer[String]()) extends ResultBase {
  override def nameArr() = names.toArray
  def add(name:String, value: Double) = {
    values += value
    names += name
  }
  def getArray = values.toArray
}
