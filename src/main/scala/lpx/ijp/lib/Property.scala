package lpx.ijp.lib

/** A value that can be read with `p()` and written with `p() = v`. */
class Property[A](ini: A) {
  var value: A = ini
  def apply(): A = value
  def update(v: A): Unit = value = v
}
