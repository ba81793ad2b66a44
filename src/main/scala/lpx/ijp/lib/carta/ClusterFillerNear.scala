/*
 * Fills empty grid slots by moving about half the elements of a nearby stacked slot into a
 * randomly chosen empty slot, repeating until no empty or no stacked slot remains.
 */
package lpx.ijp.lib.carta

import scala.math
import scala.annotation.tailrec

import lpx.ijp.lib.rng.RngBase

object ClusterFillerNear extends ClusterFiller {
  import ClusterFiller._

  override def name = "near"

  override def fillEmptySlots(cluster: Cluster): Cluster = {

    @tailrec def loop(curCluster: Cluster, rnd: RngBase): Cluster = {
      val emptySlots = getEmptySlots(curCluster)

      if (emptySlots.isEmpty) return curCluster

      val stackedSlots = getStackedSlots(curCluster)

      if (stackedSlots.isEmpty) return curCluster

      // With only one empty slot left, fill it and stop without rescanning.
      if (emptySlots.size == 1)
        fillSingleSlot(curCluster, emptySlots.head, stackedSlots, rnd)
      else
        loop(
          fillSingleSlot(curCluster, rnd.pickOne(emptySlots), stackedSlots, rnd),
          rnd)
    }

    // One generator serves every step, so all picks and splits come from a single random stream.
    val rnd = RngBase()
    loop(cluster, rnd)
  }

  // Moves part of the elements of the nearest stacked slot into the given slot.
  private def fillSingleSlot(curCluster: Cluster, slotToFill: Slot, stackedSlots: Slots, rnd: RngBase): Cluster = {
    val (numSlotsX, numSlotsY) = curCluster.somSize
    val (tgtX, tgtY) = slotToFill

    // Widens the search radius until a stacked slot is found; ties go to the most stacked one.
    @tailrec def searchNearStackedSlot(distFromTgt: Double): Slot = {
      val nearSlots = for {
        (slotX, slotY) <- stackedSlots
        if math.hypot(slotX - tgtX, slotY - tgtY) <= distFromTgt
      } yield (slotX, slotY)

      nearSlots.size match {
        // The radius grows by 0.5 from 1, so a diagonal neighbour at about 1.414 is found at
        // radius 1.5, and the search ends because the caller passes a non-empty stackedSlots.
        case 0 => searchNearStackedSlot(distFromTgt + 0.5)
        case 1 => nearSlots.head
        case _ => nearSlots.maxBy { case (x, y) => curCluster.getElemsFromXAndY(x, y).size }
      }
    }

    val (srcX, srcY) = searchNearStackedSlot(1)

    // The first of two random parts moves, and elements are matched by equality when they are
    // relocated.
    val transferElems = rnd.splitN(curCluster.getElemsFromXAndY(srcX, srcY), 2).head.toSet
    curCluster.updateElems {
      _.map { srcElem => if (transferElems contains srcElem) srcElem.updateSomXy(tgtX, tgtY) else srcElem}
    }
  }
}
