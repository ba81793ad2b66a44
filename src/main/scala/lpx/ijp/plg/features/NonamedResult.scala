/*
 * A Result whose add overloads discard the name and keep only the value; empty returns the same
 * nameless variant.
 */
package lpx.ijp.plg.features

// TODO: add ArrayBuffer-like interfaces

final
class NonamedResult extends Result() {
  override
  def add(name:String, value:Double) : Result = {
    appendValue(value.toFloat)
    this
  }

  override
  def add(name:String, value:Float) : Result = {
    appendValue(value)
    this
  }

  override
  def empty : Result = new NonamedResult()
}
