/*
 * Keeps an ordered array of groups and offers selection, set operations across all groups, and a
 * comma-separated file format with a header line followed by one title,mark,ids line per group.
 * Most commands rebuild the manager through GroupMgrPrivate.updateAll, which checks titles and
 * marks for commas and folds same-titled groups together. createFromArff and shuffle build the
 * manager directly instead.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.supl.Arff
import scala.collection.mutable.ArrayBuffer
import lpx.ijp.lib.Util

object GroupMgr {
  val fileHeader = "#LpxCarta-Group"
  val empty = GroupMgr(Array.empty[Group])

  def loadFile(filename: String) = {
    val lines = UtilFile.file2lines(filename)
    require(lines.nonEmpty && lines(0).startsWith(fileHeader), "invalid format (line 1)")
    val grps = lines.drop(1).map(l => {
      val flds = l.split(",")
      // Lines with fewer than three comma-separated fields are rejected; the mark is the first
      // character of the second field.
      require(flds.size >= 3, "invalid format (flds.size)")
      val title = flds(0)
      val mark = flds(1)(0)
      val ids = flds.drop(2).map(_.toInt)
      Group(title, mark, ids)
    })
    GroupMgrPrivate.updateAll(grps)
  }

  def createFromArff(arff: Arff): GroupMgr = {
    val idxTbl = arff.idxsPerClass
    val groups = idxTbl.zipWithIndex.map { case (vectorIdxs, labelId) =>
      // The mark is the first digit of the label index, so labels 1 and 10 both get '1'.
      Group("group%s".format(labelId), labelId.toString.head, vectorIdxs)
    }
    GroupMgr(groups)
  }
}

case class GroupMgr(groups: Array[Group]) {
  type Cap[A] = Array[A]  => Array[A] // collection argument preprocessor type

  def getIds = groups.map(_.ids).flatten

  def merge(other: GroupMgr): GroupMgr = {
    GroupMgrPrivate.updateAll(groups ++ other.groups)
  }

  private def updateAllWith(proc: Cap[Group]) = {
    GroupMgrPrivate.updateAll(proc(groups))
  }

  def updateGroup(srcGrp: Group, dstGrp: Group): GroupMgr = {
    // Lookup uses case-class equality, in which the ids arrays compare by reference, so srcGrp
    // should be a group taken from this manager.
    groups.indexOf(srcGrp) match {
      case -1 =>
        throw new IllegalArgumentException("srcGrp not registered")
      case idx =>
        // The replacement passes through updateAll, so a dstGrp whose title matches another group
        // is merged into it.
        GroupMgrPrivate.updateAll(Util.accArr((newGrps: ArrayBuffer[Group]) => {
          newGrps ++= groups
          newGrps(idx) = dstGrp
        }))
    }
  }

  def saveFile(filename: String) = {
    UtilFile.withWriter(filename, false) { pw =>
      pw.println(GroupMgr.fileHeader)
      groups.foreach(g =>
        pw.println("%s,%s,%s" format (g.title, g.mark, g.ids.mkString(",")))
      )
    }
  }

  // selector

  def getByTitle(title: String): Group = {
    groups.find(_.title == title) match {
      case Some(g) => g
      case None    => throw new IllegalArgumentException("group not found: " + title)
    }
  }

  // commands

  def addGroup(newGrp: Group) =
    updateAllWith(_ ++ Array(newGrp))

  def delGroup(tgtGrp: Group) =
    updateAllWith(_.filter(_ != tgtGrp))

  def updateByTitleWith(title: String, proc: Group => Group): GroupMgr = {
    val g = getByTitle(title)
    updateGroup(g, proc(g))
  }

  // maintaining

  def getById(id: Int) = groups.filter(_.ids.contains(id))

  def mkTitlesOrMarks(ff: FeatureFile, wantMark: Boolean) = {
    (0 until ff.numRois).map { i =>
      // Only the first group containing the ROI's id is reported; '?' marks ids in no group.
      val grps = getById(ff.vectIdx2RoiId(i))
      grps.length match {
        case 0 => "?"
        case _ => if (wantMark) grps(0).mark.toString else grps(0).title
      }
    }.toArray
  }

  def getIdxInAllGroups(grp: Group): Int = {
    groups.indexWhere(_ == grp) match {
      case -1 => throw new IllegalArgumentException("not contained specified group")
      case i  => i
    }
  }

  /** @return 0.0 min, 1.0 max */
  def getRatioInAllGroups(grp: Group): Double =
    // With groups A, B and C, B gives 1/2 = 0.5; with a single group this is 0.0/0.0, which is
    // NaN.
    getIdxInAllGroups(grp).toDouble / (groups.length - 1).toDouble

  def getIdxArr(ff: FeatureFile): Array[Array[Int]] = {
    (0 until ff.length).map { i =>
      getById(ff.vectIdx2RoiId(i)).map(g => getIdxInAllGroups(g))
    }.toArray
  }

  def opOrAll(newTitle: String, newMark: Char) = {
    require(groups.nonEmpty, "group not found")
    var ret = Group(newTitle, newMark, Array.empty)
    for (g <- groups) {
      // Union accumulates in group order, keeping each id's first occurrence.
      ret = ret.opOr(g, newTitle, newMark)
    }
    ret
  }

  def opAndAll(newTitle: String, newMark: Char) = {
    require(groups.nonEmpty, "group not found")
    var ret = Group(newTitle, newMark, groups(0).ids)
    for (g <- groups.drop(1)) {
      ret = ret.opAnd(g, newTitle, newMark)
    }
    ret
  }

  def mkOverlapped(newTitle: String, newMark: Char) = {
    // Every pair of groups is intersected, so the result holds ids found in at least two groups,
    // e.g. [1,2],[2,3],[3,4] gives [2,3].
    val combinations = groups.map(_.ids).combinations(2).map(arr => arr(0) intersect arr(1))
    Group(newTitle, newMark, combinations.flatten.toArray.distinct)
  }

  def shuffle() = {
    val newGroups = Util.accArr((newGrps: ArrayBuffer[Group]) => {
      // All ids are pooled, with ids in several groups counted each time, shuffled, then dealt
      // back in slices matching each group's original size, so titles, marks and sizes are kept.
      val ids = RngBase().shuffle(getIds)
      var i = 0
      groups.foreach(g => {
        newGrps += {
          Group(g.title, g.mark, ids.slice(i, i + g.size))
        }
        i += g.size
      })
    })
    GroupMgr(newGroups)
  }
}
