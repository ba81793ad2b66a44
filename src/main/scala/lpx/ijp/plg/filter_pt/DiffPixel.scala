package lpx.ijp.plg.filter_pt

/**
 * Contains information about a filter point and the values of the target and reference image at this point.
 */
case class DiffPixel(val x: Int, val y: Int, val z: Int, val tgt: Float, val ref: Float){} // class DiffPixel
