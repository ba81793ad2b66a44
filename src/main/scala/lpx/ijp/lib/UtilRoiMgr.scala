/*
 * Wraps ImageJ's RoiManager singleton with helpers that add, select, rename, delete and reorder
 * its entries, and builds ROI names that encode a 1-based slice and the bounding-box centre, with
 * an optional annotation after the first underscore. Manager helpers reach the manager through mgr
 * and work by entry index. Commands such as rename and delete act on the current selection, so the
 * code saves the selection, points it at the entries to change, runs the command, and then
 * restores it. Tgt objects choose entries by their selection flags and pair with a complement, so
 * deletion and reordering can keep the other entries. Label parsers read back what mkName writes,
 * and tiling helpers generate grids of square ROIs named the same way.
 */
package lpx.ijp.lib

import scala.Array.canBuildFrom
import scala.collection.mutable.ArrayBuffer

import ij.ImageStack
import ij.gui.Roi
import ij.plugin.frame.RoiManager
import ij.process.ImageProcessor
import lpx.ijp.lib.Util._

object UtilRoiMgr {
  def isActive = Option(RoiManager.getInstance) isDefined

  /**
   * Returns the existing singleton, or constructs a RoiManager and reads the singleton again,
   * failing through require if it is still absent.
   */
  def mgr: RoiManager = {
    var roiManager = Option(RoiManager.getInstance)
    if (roiManager.isEmpty) {
      new RoiManager
      roiManager = Option(RoiManager.getInstance)
      require(roiManager isDefined, "roi manager not found")
    }
    return roiManager get
  }

  /**
   * An unnamed ROI gets mkName at z = -1 (centre only), e.g. bounds (20,30,10,10) give
   * "0035-0025". It is added at the slice parsed from its name (0 if none). The new last entry is
   * then renamed so the manager label equals roi.getName, and the earlier selection is restored.
   */
  def addRoi(roi: Roi) {
    val backupSelIdxs = Option(mgr.getSelectedIndexes)
    val prevCount = mgr.getCount
    if (Option(roi.getName).isEmpty || roi.getName.isEmpty) setName(roi, -1)
    mgr.add(null, roi, label2z(roi.getName, defaultZ = 0))

    val count = mgr.getCount
    // Guards the assumption that the new ROI is the last entry, which the select and rename below
    // depend on.
    require(prevCount + 1 == count, "add failed")
    mgr.select(count - 1)
    mgr.runCommand("rename", roi.getName)
    mgr.select(-1)

    // restore original selection
    backupSelIdxs.foreach(mgr.setSelectedIndexes)
  }

  def addRois(rois: Array[Roi]) { rois.foreach(addRoi(_)) }

  /**
   * byFlag maps an entry's selected flag to membership; every index-based view below goes through
   * iter.
   */
  sealed abstract class Tgt {
    def complement: Tgt
    def byFlag(selected: Boolean): Boolean

    def rois: Array[Roi] = accArr { acc: ArrayBuffer[Roi] => iter { (_, roi) => acc += roi } }
    def indexes: Array[Int] = accArr { acc: ArrayBuffer[Int] => iter { (idx, _) => acc += idx } }
    def labels: Array[String] = accArr { acc: ArrayBuffer[String] => iter { (idx, _) => acc += mgr.getName(idx) } }

    def size: Int = { var acc = 0; iter { (_, _) => acc += 1 }; acc }
    def isEmpty = size == 0
    def nonEmpty = !isEmpty

    /**
     * Passes the manager index current at call time, so callbacks that delete or reorder entries
     * would invalidate the remaining indexes.
     */
    private def iter(cb: (Int, Roi) => Unit) {
      (getAll zip getSelectFlags).zipWithIndex
      .filter { case ((roi, flag), idx) => byFlag(flag) }
      .foreach { case ((roi, flag), idx) => cb(idx, roi) }
    }
    def iterRename(renamer: String => String) { iter { (idx, roi) => renameByIdx(idx, renamer) } }
    /**
     * The renamer sees only the text after the first underscore (empty if none); an empty result
     * drops the underscore too, e.g. "0001-0035-0025_cell" with renamer returning "" becomes
     * "0001-0035-0025".
     */
    def iterRenameAnn(renamer: String => String) {
      iterRename { oldName =>
        val flds = oldName.split("_", 2)
        renamer(if (flds.size == 1) "" else flds(1)) match {
          case ""     => flds(0)
          case newAnn => flds(0) + "_" + newAnn
        }
      }
    }
    /**
     * Saves the selected ROIs that survive deletion, locates target entries by ROI membership, and
     * deletes them. It then reselects the survivors by searching again, because deletion shifts
     * their indexes.
     */
    def delFromMgr {
      val nonDel = complement.rois
      val mgrSel = Option(mgr.getSelectedRoisAsArray) getOrElse Array.empty[Roi]
      val sel2 = mgrSel.filter { elem => nonDel contains elem }
      val selectedBackup = if (sel2 isEmpty) None else Some(sel2)
      val del = this.rois
      val delIdxs = (getAll.zipWithIndex.filter { case (roi, idx) => del contains roi }.map { case (roi, idx) => idx })
      if (delIdxs nonEmpty) {
        mgr setSelectedIndexes delIdxs
        mgr runCommand "delete"

        // restore original selection
        if (selectedBackup isDefined) {
          val selIdxs =
            getAll.zipWithIndex.filter { case (roi, idx) => selectedBackup.get contains roi }.map { case (roi, idx) => idx }
          mgr setSelectedIndexes selIdxs
        }

      }
    }
    def renameAnn(newAnn: String) { iterRenameAnn { oldAnn => newAnn } }
    def replaceAnn(tgtStr: String, newStr: String) { iterRenameAnn { oldAnn => oldAnn.replace(tgtStr, newStr) } }
    /**
     * Left-pads each dash-separated number before the first underscore and keeps its last width
     * characters, so longer numbers lose leading digits, e.g. "0001-0035-0025_a" at width 6
     * becomes "000001-000035-000025_a". Names without a dash stay unchanged.
     */
    def setDigitWidth(width: Int) {
      require(Set(4, 5, 6).contains(width), "setDigitWidth: Width must be 4, 5 or 6.")
      def procZyxStr(oldZyx: String) = {
        if (!oldZyx.contains("-")) oldZyx
        else oldZyx.split("-").map { n => val nPadded = "000000" + n; nPadded.substring(nPadded.size - width) }.mkString("-")
      }
      iterRename { oldName =>
        oldName.indexOf('_') match {
          case -1 =>
            procZyxStr(oldName);
          case idx =>
            procZyxStr(oldName.substring(0, idx)) + oldName.substring(idx)
        }
      }
    }
    /**
     * Hands out anns in target order; fewer anns than targets throws
     * ArrayIndexOutOfBoundsException.
     */
    def overwriteAnn(anns: Array[String]) { var i = 0; iterRenameAnn { oldAnn => val newAnn = anns(i); i += 1; newAnn } }
    /**
     * Captures both groups before clearing the manager, re-adds them in the chosen order, then
     * selects the moved group's new index range. E.g. with 2 targets, 3 others and toTop false,
     * entries 3 and 4 are selected.
     */
    def moveInMgr(toTop: Boolean) {
      val roisA = rois
      val roisB = complement.rois
      All.delFromMgr

      val (r1, r2, lo, hi) = if (toTop) { (roisA, roisB, 0, roisA.size) } else { (roisB, roisA, roisB.size, roisB.size + roisA.size) }
      addRois(r1)
      addRois(r2)
      lo until hi foreach selectByIdx
    }
    /**
     * Writes one line per target entry, prefixed "*" if selected, with the label, its parsed z (0
     * when absent) and the ROI's toString.
     */
    def toLineStr = withStrBuilder { sb =>
      val selecetdIdxs = mgr.getSelectedIndexes
      val rois = getAll
      def appendEntry(label: String, sb: StringBuilder, i: Int) {
        sb.append(f"${label} @${label2z(label, 0)} ${rois(i).toString}\n")
      }
      iter { (i, roi) =>
        val label = Option(mgr.getName(i)).getOrElse("null")
        sb.append(if (selecetdIdxs.contains(i)) "*" else " ")
        appendEntry(label, sb, i)
      }
    }

    /**
     * Keeps non-empty annotations only; distinct preserves first-seen order.
     */
    def annSet: Array[String] = accArr { acc: ArrayBuffer[String] =>
      this.labels.foreach { label =>
        val ann = label2ann(label)
        if (ann nonEmpty) acc += ann
      }
    }.distinct

  }

  /**
   * Empty overrides rois directly, while byFlag returning false makes the iter-based views empty
   * as well.
   */
  object Empty extends Tgt {
    override def byFlag(selected: Boolean) = false
    override val complement = All
    override def rois = Array[Roi]()
  }
  object All extends Tgt {
    override def byFlag(selected: Boolean) = true
    override val complement = Empty
    override def rois: Array[Roi] = getAll
  }
  object Sel extends Tgt {
    override def byFlag(selected: Boolean) = selected
    override val complement = NotSel
  }
  object NotSel extends Tgt {
    override def byFlag(selected: Boolean) = !selected
    override val complement = Sel
  }

  /**
   * Only the three listed symbols map; Empty cannot be requested this way.
   */
  def tgtSym2obj(tgtSym: Symbol): Tgt = {
    tgtSym match {
      case Symbol("mgrAll")    => UtilRoiMgr.All
      case Symbol("mgrSel")    => UtilRoiMgr.Sel
      case Symbol("mgrNotSel") => UtilRoiMgr.NotSel
      case _                   => throw new IllegalArgumentException("target must be one of mgrAll, mgrSel, mgrNotSel")
    }
  }

  /**
   * Unnamed entries become the literal "null", which the label parsers treat like any other label.
   */
  private def getLabels: Array[String] = (0 until mgr.getCount).map { idx => Option(mgr.getName(idx)).getOrElse("null") } toArray

  private def getSelectFlags: Array[Boolean] = {
    val selIdxs = mgr.getSelectedIndexes
    (0 until mgr.getCount).map { idx => selIdxs.contains(idx) } toArray
  }

  /**
   * Adds to the current selection rather than replacing it; an out-of-range index fails require.
   */
  def selectByIdx(idx: Int) {
    require(idx >= 0 && idx < mgr.getCount)
    val idxs = mgr.getSelectedIndexes
    if (!idxs.contains(idx)) {
      mgr.setSelectedIndexes(idxs ++ Array(idx))
    }
  }

  /**
   * Goes through a Set, so the remaining indexes lose their order.
   */
  private def unselectByIdx(idx: Int) {
    require(idx >= 0 && idx < mgr.getCount)
    val idxs = mgr.getSelectedIndexes
    if (idxs.contains(idx)) {
      mgr.setSelectedIndexes((idxs.toSet -- Array(idx)).toArray)
    }
  }

  /**
   * Labels are read once up front; the count includes matches that were already selected, and
   * nothing is deselected.
   */
  private def selectIf(cb: (Int, String) => Boolean): Int = {
    var acc = 0
    val labels = getLabels
    for (i <- Range(0, labels.length)) {
      val label = labels(i)
      if (cb(i, label)) {
        selectByIdx(i); acc += 1
      }
    }
    return acc
  }

  def selectByAnn(annTgt: String): Int = {
    return selectIf { (idx, label) => label2ann(label) == annTgt }
  }

  def selectByAnnSubstr(subs: String): Int = {
    return selectIf { (idx, label) => label2ann(label).contains(subs) }
  }

  /**
   * Requires an exact bounding-box match; labels without a slice prefix count as z 0.
   */
  def selectByXyWidthHeightZ(x0: Int, y0: Int, w: Int, h: Int, z: Int): Int = {
    return selectIf { (idx, label) =>
      val rz = label2z(label, defaultZ = 0)
      val r = getAll(idx).getBounds
      (r.x == x0 && r.y == y0 && r.width == w && r.height == h && rz == z)

    }
  }

  /**
   * defaultZ -1 means labels without a slice prefix never match a non-negative z.
   */
  def selectByZ(z: Int): Int = {
    return selectIf { (idx, label) => label2z(label, defaultZ = -1) == z }
  }

  def getSelectedAndZ(z: Int) = {
    val all = getAll
    val selIdxs = mgr.getSelectedIndexes
    getLabels
      .zipWithIndex
      .filter { case (label, idx) => label2z(label, defaultZ = -1) == z && selIdxs.contains(idx) }
      .map { case (label, idx) => all(idx) }
  }

  def getByZ(z: Int) = {
    val all = getAll
    getLabels
      .zipWithIndex
      .filter { case (label, idx) => label2z(label, defaultZ = -1) == z }
      .map { case (label, idx) => all(idx) }
  }

  def getByAnn(ann: String) = {
    val labels = getLabels
    getAll
      .zipWithIndex
      .filter { case (_, idx) => label2ann(labels(idx)) == ann }
      .map { case (roi, _) => roi }
  }

  /**
   * Flags are read before any change, so each index flips exactly once.
   */
  def reverseSelection {
    val flags = getSelectFlags
    for (idx <- Range(0, flags.length)) {
      if (flags(idx)) {
        unselectByIdx(idx)
      } else {
        selectByIdx(idx)
      }
    }
  }

  def setSelectionAll(isToBeSelect: Boolean) {
    val f = if (isToBeSelect) { idx: Int => selectByIdx(idx) } else { idx: Int => unselectByIdx(idx) }
    (0 until mgr.getCount).foreach { i => f(i) }
  }

  def isSelected(idx: Int) = mgr.getSelectedIndexes.contains(idx)

  def getAll = mgr.getRoisAsArray

  def getNum = mgr.getCount

  /**
   * Skips the command when the label is unchanged; otherwise selects only idx because rename acts
   * on the selection.
   */
  def renameByIdx(idx: Int, renamer: String => String) {
    val oldLabel = mgr.getName(idx)
    val newLabel = renamer(oldLabel)
    if (oldLabel != newLabel) {
      val backupSelIdx = Option(mgr.getSelectedIndexes)
      mgr.setSelectedIndexes(Array(idx))
      mgr.runCommand("rename", newLabel)
      mgr.setSelectedIndexes(backupSelIdx.getOrElse(Array.empty[Int]))
    }
  }
  /**
   * Drops blank and '#' lines, pairs the i-th remaining line with the i-th entry, and appends
   * field colIdx, split on plain commas. The underscore is added unless the name already ends with
   * one. Returns (rows applied, entry count, data lines), e.g. 5 entries and 3 lines give (3, 5,
   * 3).
   */
  def loadCsvAsRoiAnn(colIdx: Int, filename: String): (Int, Int, Int) = {
    try {
      val lines = UtilFile.file2lines(filename).filter { l =>
        val l2 = l.trim
        l2.nonEmpty && l2(0) != '#'
      }
      val loadLineNum = getNum.min(lines length)

      for (i <- 0 until loadLineNum) {
        val flds = lines(i).split(",")
        if (flds.size > colIdx) {
          val ann = flds(colIdx)
          if (ann nonEmpty) {
            def renamer(oldName: String) = {
              val separator = if (oldName.endsWith("_")) "" else "_"
              oldName + separator + ann
            }
            renameByIdx(i, renamer)
          }
        }
      }
      (loadLineNum, getNum, lines.size)
    } catch {
      case e: java.io.IOException =>
        throw new IllegalArgumentException("can't load annotation CSV file: " + e.getMessage)
    }
  }

  /**
   * The centre uses integer halving, and z is written 1-based. Width 4, 5 or 6 follows the largest
   * of z+1, cx and cy, and a negative z omits the slice field. E.g. z=0 with bounds
   * (100,200,10,10) gives "0001-0205-0105".
   */
  def mkName(roi: Roi, z: Int, ann: String = ""): String = {
    val rect = roi.getBounds
    val (cx, cy) = (rect.x + rect.width / 2, rect.y + rect.height / 2)
    val maxNum = ((z + 1) max cx) max cy
    val annStr = if (ann isEmpty) "" else "_" + ann
    if (z >= 0) {

      if (maxNum >= 100000) f"${z + 1}%06d-${cy}%06d-${cx}%06d${annStr}"
      else if (maxNum >= 10000) f"${z + 1}%05d-${cy}%05d-${cx}%05d$annStr"
      else f"${z + 1}%04d-${cy}%04d-${cx}%04d$annStr"
    } else {
      if (maxNum >= 100000) f"${cy}%06d-${cx}%06d$annStr"
      else if (maxNum >= 10000) f"${cy}%05d-${cx}%05d$annStr"
      else f"${cy}%04d-${cx}%04d$annStr"
    }
  }
  def setName(roi: Roi, z: Int, ann: String = "") = roi.setName(mkName(roi, z, ann))
  def getNameSet(roi: Roi, z: Int, ann: String = "") = {
    val roiRet = roi.clone.asInstanceOf[Roi]
    setName(roiRet, z, ann)
    roiRet
  }
  def makeRoi(x0: Int, y0: Int, width: Int, height: Int, z: Int, ann: String = ""): Roi = {
    val roi = new Roi(x0, y0, width, height)
    setName(roi, z, ann)
    roi
  }

  /**
   * A split limit of 2 keeps later underscores inside the annotation, and a trailing underscore
   * yields an empty annotation.
   */
  def labelSplit(label: String): (String, String) = {
    val arr = label.split("_", 2)
    require(Set(1, 2).contains(arr size), "invalid arr.size")
    arr.size match {
      case 1 => (arr(0), "")
      case 2 => (arr(0), arr(1))
    }
  }

  def label2ann(label: String): String = labelSplit(label)._2

  /**
   * Recognises a three-field slice-y-x prefix by its dash positions, e.g. "0001-0205-0105" has
   * size 14 and dashes at 4 and 9, so 4. Two-field names give 0.
   */
  def label2zStrWidth(label: String) = {
    val size = label.size
    if (size >= 14 && label(4) == '-' && label(9) == '-') 4
    else if (size >= 17 && label(5) == '-' && label(11) == '-') 5
    else if (size >= 20 && label(6) == '-' && label(13) == '-') 6
    else 0
  }
  /**
   * Turns the 1-based prefix back into a 0-based slice; a non-numeric prefix falls back to
   * defaultZ.
   */
  def label2z(s: String, defaultZ: Int) = {
    label2zStrWidth(s) match {
      case 0     => defaultZ
      case width => try { s.substring(0, width).toInt - 1 } catch { case _: NumberFormatException => defaultZ }
    }
  }

  def roi2cx(roi: Roi) = roi.getBounds match { case rect => rect.x + rect.width / 2 }
  def roi2cy(roi: Roi) = roi.getBounds match { case rect => rect.y + rect.height / 2 }
  def roi2x0(roi: Roi) = roi.getBounds.x
  def roi2y0(roi: Roi) = roi.getBounds.y
  def roi2width(roi: Roi) = roi.getBounds.width
  def roi2height(roi: Roi) = roi.getBounds.height
  /**
   * None only for an unnamed ROI; a name without a slice prefix gives Some(0).
   */
  def roi2z(roi: Roi): Option[Int] = Option(roi.getName).map { name => label2z(name, defaultZ = 0) }
  def roi2ann(roi: Roi) = Option(roi.getName).map { name => label2ann(name) }.getOrElse("")
  /**
   * Rebuilds the destination name from its own bounds, so its existing annotation is discarded.
   */
  def copyZ(roiSrc: Roi, roiDst: Roi) {
    roi2z(roiSrc).foreach { z => setName(roiDst, z) }
  }
  /**
   * Stack processors are 1-based while z passed on is 0-based.
   */
  def createTilingRois(ist: ImageStack, size: Int, step: Int): Array[Roi] = {
    require(size > 0, "size must be > 0")
    require(step > 0, "step must be > 0")
    Range(0, ist.getSize).flatMap { z => createTilingRois(ist.getProcessor(z + 1), z, size, step) } toArray
  }
  /**
   * Top-left corners advance by step, and tiles crossing the right or bottom edge are omitted,
   * e.g. width 10, size 4 and step 3 give x = 0, 3, 6. An image smaller than size yields none.
   */
  def createTilingRois(ip: ImageProcessor, z: Int, size: Int, step: Int): Array[Roi] = {
    require(size > 0, "size must be > 0")
    require(step > 0, "step must be > 0")

    val (w, h) = UtilImg.dim(ip)
    (for (y <- 0 to h - size by step; x <- 0 to w - size by step)
      yield makeRoi(x, y, size, size, z, "")) toArray
  }
  def createTilingRoisContainedIn(ist: ImageStack, size: Int, step: Int): Array[Roi] = {
    require(size > 0, "size must be > 0")
    require(step > 0, "step must be > 0")
    Range(0, ist.getSize).flatMap { z => createTilingRoisContainedIn(ist.getProcessor(z + 1), z, size, step) } toArray
  }
  /**
   * Corners are tested with raw ip.get values, so interior zero pixels do not exclude a tile.
   */
  def createTilingRoisContainedIn(ip: ImageProcessor, z: Int, size: Int, step: Int): Array[Roi] = {
    require(size > 0, "size must be > 0")
    require(step > 0, "step must be > 0")

    val (w, h) = UtilImg.dim(ip)
    // keep only tiles whose four corners lie on non-zero pixels
    (for (y <- 0 to h - size by step;
      x <- 0 to w - size by step
      if (ip.get(x, y) != 0 &&
        ip.get(x + (size - 1), y) != 0 &&
        ip.get(x, y + (size - 1)) != 0 &&
        ip.get(x + (size - 1), y + (size - 1)) != 0))
      yield makeRoi(x, y, size, size, z, "")) toArray
  }
}
