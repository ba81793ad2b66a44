/*
 * Turns saved annotation lines into Ann values, builds rectangle annotations from the regions in
 * the ROI manager, and adds to or compares arrays of annotations. Each saved line is a keyword
 * followed by a fixed number of space-separated arguments.
 */
package lpx.ijp.plg.ann_files

import lpx.ijp.lib.UtilRoiMgr

object AnnBase {
  /**
   * For example, "rect 1 2 3 4" gives AnnRectSli(1,2,3,4). A wrong argument count fails require,
   * and non-numeric text fails toInt.
   */
  def apply(s: String): Ann = {
    val items = s.split(" ")
    require(items.size >= 2, "invalid format: "+s)
    val fmt = items(0)
    val args = items.drop(1)
    def assertArgNum(n: Int) = require(args.size == n, "invalid format: "+s)
    fmt match {
      case "label" => assertArgNum(1); AnnLabel(args(0).toInt)
      case "labelp" => assertArgNum(2); AnnLabelProb(args(0).toInt, args(1).toDouble)
      case "rect" => assertArgNum(4); val ns = args.map(_.toInt); AnnRectSli(ns(0),ns(1),ns(2),ns(3))
      case "rectz" => assertArgNum(5); val ns = args.map(_.toInt); AnnRectStk(ns(0),ns(1),ns(2),ns(3),ns(4))
      case "size" => assertArgNum(3); val ns = args.map(_.toInt); AnnSize(ns(0),ns(1),ns(2))
      case _ => throw new IllegalArgumentException("unknown annotated field: "+s)
    }
  }

  def fromRoiMgr(isStack: Boolean): Array[Ann] =
    for (roi <- UtilRoiMgr.All.rois) yield {
      val r = roi.getBounds
      if (isStack) AnnRectStk(r.x, r.y, UtilRoiMgr.roi2z(roi).get, r.width, r.height)
      else AnnRectSli(r.x, r.y, r.width, r.height)
    }

  /**
   * A null array gives a new one-element array. Case-class equality keeps a label from being
   * appended twice.
   */
  def addLabel(anns: Array[Ann], newLabel: Int): Array[Ann] = {
    val newAnn = AnnLabel(newLabel)
    Option(anns) match {
      case None => // no previous annotations -> create an array
        Array(newAnn)
      case Some(anns: Array[Ann]) =>
        if (anns.contains(newAnn)) anns // label already there -> do nothing
        else anns ++ Array(newAnn) // label not there -> append
    }
  }
  
  /**
   * Null on either side gives false, even when both are null. Otherwise the elements are compared
   * in order.
   */
  def isEqualSeq(a: Array[Ann], b: Array[Ann]): Boolean = 
    Option(a).nonEmpty && Option(b).nonEmpty && a.toSeq == b.toSeq
  
}
