/*
 * Adds ROI Manager entries to the selection by a rule: a per-slice mask, a box, or list position
 * relative to entries already selected. Every rule walks the list by index and only selects, never
 * deselects. The mask and box rules skip selected entries and return how many they added.
 */
package lpx.ijp.plg.roi_util

import ij._
import ij.gui._
import ij.process._
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilRoiMgr

// @export
object Selector {

  def byOverlapTo(istMask:ImageStack):Int =
    byRoiEvaluator(istMask, (roi, ipMask) => isOverlapTo(roi, ipMask))

  def byContainedIn(istMask:ImageStack):Int =
    byRoiEvaluator(istMask, (roi, ipMask) => isContainedIn(roi, ipMask))

  private def byRoiEvaluator(
    istMask:ImageStack, evaluator:(Roi, ImageProcessor) => Boolean
  ):Int = {
    var acc = 0
    val ips = UtilImg.ist2ips(istMask)
    val rois = UtilRoiMgr.getAll
    var i = 0
    while(i < rois.size) {
      if ( ! UtilRoiMgr.isSelected(i)) {
        val roi = rois(i)
        // The slice index comes from the ROI name, with 0 as default; an ROI past the mask stack's
        // end stays unselected.
        val z = UtilRoiMgr.label2z(roi.getName, defaultZ = 0)
        if (z < ips.size) {
          val ipMask = ips(z)
          if (evaluator(roi, ipMask)) {
            UtilRoiMgr.selectByIdx(i);  acc += 1
          }
        }
      }
      i += 1
    }
    acc
  }

  private def isOverlapTo(roi:Roi, ipMask:ImageProcessor):Boolean = {
    val ipDraw = (new Painter(roi)).mask(ipMask, 255)
    val (numX, numY) = UtilImg.dim(ipMask)
    val rect = roi.getBounds
    // Only the ROI bounds clipped to the mask are scanned: x -5 with width 20 on a 10-wide mask
    // scans 0 until 10. The first pixel set in both returns true.
    val x0 = 0 max rect.x;  val x1 = numX min (rect.x + rect.width)
    val y0 = 0 max rect.y;  val y1 = numY min (rect.y + rect.height)
    for {
      y <- y0 until y1
      x <- x0 until x1
    } {
      if (ipDraw.get(x, y) != 0 && ipMask.get(x, y) != 0) return true
    }
    false
  }
  
  private def isContainedIn(roi:Roi, ipMask:ImageProcessor):Boolean = {
    val ipDraw = (new Painter(roi)).mask(ipMask, 255)
    val (numX, numY) = UtilImg.dim(ipMask)
    val rect = roi.getBounds
    val x0 = 0 max rect.x;  val x1 = numX min (rect.x + rect.width)
    val y0 = 0 max rect.y;  val y1 = numY min (rect.y + rect.height)
    // This fails at the first painted pixel where the mask is 0; if the clipped box holds no such
    // pixel, it returns true.
    for {
      y <- y0 until y1
      x <- x0 until x1
    } {
      // ROI で塗られているところが mask にも無ければ、mask は ROI を完全に包含していない。
      if (ipDraw.get(x, y) != 0 && ipMask.get(x, y) == 0) return false
    }
    true
  }

  // 範囲 (numX, numY, numZ) の外に及ぶ未選択の Roi を選択し、その数を返す。
  // (x or y が負の値、または x+width > num-x など)
  def outOfNumXyzAsBox(numX:Int, numY:Int, numZ:Int):Int = {
    var acc = 0
    val rois = UtilRoiMgr.getAll
    var i = 0
    while(i < rois.size) {
      if ( ! UtilRoiMgr.isSelected(i)) {
        val roi = rois(i)
        val z = UtilRoiMgr.label2z(roi.getName, defaultZ = 0)
        val b = roi.getBounds
        // Right and bottom edges are exclusive: x 0 with width 10 fits numX 10, but width 11 does
        // not.
        if (
          b.x < 0 || b.x + b.width > numX ||
          b.y < 0 || b.y + b.height > numY ||
          z < 0 || z >= numZ
        ) {
          UtilRoiMgr.selectByIdx(i);  acc += 1
        }
      }
      i += 1
    }
    acc
  }
  
  /** 先頭から 1st-Selected の直前まで選択する。 */
  def topToFirstSel:Unit = {
    val n = UtilRoiMgr.All.size
    var i = 0
    // This stops at the first selected entry; with none selected, all entries end up selected.
    while (i < n && ! UtilRoiMgr.isSelected(i)) {
      UtilRoiMgr.selectByIdx(i);  i += 1
    }
  }

  /** 1st-Selected から末尾まで選択する。 */
  def firstSelToBottom:Unit = {
    var found = false
    for (i <- 0 until UtilRoiMgr.All.size) {
      if (found) UtilRoiMgr.selectByIdx(i) 
      else if (UtilRoiMgr.isSelected(i)) found = true
    }
  }
  
  // 選択された ROI 同士の間にある ROI を選択する。
  def betweenSel:Unit = {
    var isBetween = false
    for (i <- 0 until UtilRoiMgr.All.size) {
      // Each selected entry flips the state: with selections at 2, 5 and 7, entries 3 and 4 get
      // selected, and so does everything after 7.
      if (UtilRoiMgr.isSelected(i)) isBetween = ! isBetween
      else if (isBetween) UtilRoiMgr.selectByIdx(i) 
    }
  }
}
