/*
 * A named, single-character-marked list of integer ids with set-style operations, each returning a
 * new Group and leaving this one unchanged. Results keep this group's id order first, and elements
 * are resolved against a Cluster only on request.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.SqZ
import lpx.ijp.lib.Util

case class Group(
  val title: String,
  val mark: Char,
  val ids: Array[Int]
) {
  lazy val size = ids.length

  def toElems(cluster: Cluster): Array[ClusterElem] =
    // Ids with no matching element contribute nothing, so the result can be shorter than ids.
    ids.flatMap { id =>
      cluster.findElem(_.id == id)
    }

  def toSqZs(cluster: Cluster): Array[SqZ] =
    toElems(cluster).map(_.getSqZInOrg)

  /**
   * Same-title groups are combined here: this group's ids come first, then the other's ids not
   * already present, e.g. [1,2] merged with [2,3] gives [1,2,3].
   */
  def merge(that: Group): Group = {
    require(title == that.title, "title mismatch")
    require(mark == that.mark, "mark mismatch")
    val newIds = Util.accArr((buf: scala.collection.mutable.ArrayBuffer[Int]) => {
      buf ++= ids
      that.ids.foreach(i => {
        if (buf.forall(i != _)) {
          buf += i
        }
      })
    })
    Group(title, mark, newIds)
  }

  def chgMark(newMark: Char): Group = {
    this.copy(mark = newMark)
  }

  def chgTitle(newTitle: String): Group = {
    this.copy(title = newTitle)
  }

  def opAnd(other: Group, newTitle: String, newMark: Char): Group =
    Group(newTitle, newMark, ids.filter(other.ids.contains(_)))

  def opDup(newTitle: String, newMark: Char) =
    Group(newTitle, newMark, ids.clone)

  def opNot(idAll: Array[Int], newTitle: String, newMark: Char) =
    Group(newTitle, newMark, idAll.filterNot(ids.contains(_)))

  def opOr(other: Group, newTitle: String, newMark: Char): Group = {
    val newIds = Util.accArr((buf: scala.collection.mutable.ArrayBuffer[Int]) => {
      buf ++= ids
      other.ids.foreach(i => if (!buf.contains(i)) buf += i)
    })
    Group(newTitle, newMark, newIds)
  }

  def opResample(num: Int, newTitle: String, newMark: Char): Group =
    // A fresh RNG is drawn for each call; if num exceeds size, every id is kept, in shuffled
    // order.
    Group(newTitle, newMark, RngBase().shuffle(ids).take(num))

  def opXor(other: Group, newTitle: String, newMark: Char) = {
    val newIds = Util.accArr((buf: scala.collection.mutable.ArrayBuffer[Int]) => {
      buf ++= ids
      other.ids.foreach(i => {
        // Ids present in both groups are removed and new ones appended, e.g. [1,2,3] xor [2,4]
        // gives [1,3,4].
        if (buf.contains(i)) buf -= i else buf += i
      })
    })
    Group(newTitle, newMark, newIds)
  }

  def delIds(tgtIds: Array[Int]) =
    this.copy(ids = ids.filterNot(tgtIds.contains(_)))
}
