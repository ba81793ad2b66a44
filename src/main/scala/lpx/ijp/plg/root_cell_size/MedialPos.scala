package lpx.ijp.plg.root_cell_size

/**
 * Relevant information about a position
 */
case class MedialPos(val x: Int, val y: Int, val distFromQc: Float) {
  
} // class MedialPos
