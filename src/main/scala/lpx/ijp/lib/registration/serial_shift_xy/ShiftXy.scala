package lpx.ijp.lib.registration.serial_shift_xy

/** A shift in whole pixels. */
case class ShiftXy(dx: Int, dy: Int)
