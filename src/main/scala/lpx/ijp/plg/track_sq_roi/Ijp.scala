package lpx.ijp.plg.track_sq_roi

import lpx.ijp.lib.{LpxPlugIn, SqZ}

/**
 * Tracks the square around the ROI of the current slice through the slices of the stack. No
 * dialog: the ROI gives all it needs.
 */
object Ijp extends LpxPlugIn {
  def config(argStr: String) = runWithRgb { imp =>
    val r = Option(imp.getRoi).getOrElse(throw new IllegalArgumentException("ROI required")).getBounds
    new TrackSqRoi(SqZ(r.x, r.y, r.width, r.height, imp.getCurrentSlice - 1).toSq(imp.getWidth, imp.getHeight))
  }
}
