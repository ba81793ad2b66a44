/*
 * Commas are rejected in titles and marks because saveFile joins fields with commas. Merging
 * same-titled groups calls Group.merge, so two groups sharing a title but not a mark make the
 * build fail.
 */
package lpx.ijp.lib.carta

import scala.collection.mutable.ArrayBuffer
import lpx.ijp.lib.Util

/**
 * Builds a GroupMgr, merging groups that share a title.
 */
private[carta] object GroupMgrPrivate {
  def updateAll(nonFilteredGrps: Array[Group]): GroupMgr = {
    // Groups keep the position where their title first appears.
    val newGroups = Util.accArr((newGrps: ArrayBuffer[Group]) => {
      nonFilteredGrps.foreach(gAdd => {
        require(!gAdd.title.contains(','), "comma can't used in title")
        require(gAdd.mark != ',', "comma can't used in mark")
        newGrps.find(_.title == gAdd.title) match {
          case Some(g) => newGrps(newGrps.indexOf(g)) = g.merge(gAdd)
          case None    => newGrps += gAdd
        }
      })
    })
    new GroupMgr(newGroups)
  }
}
