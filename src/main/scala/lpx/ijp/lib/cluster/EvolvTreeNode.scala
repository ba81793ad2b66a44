/*
 * Tree node holding a mutable prototype, a decaying hit count, a child array (null for leaves) and
 * a parent (null for the root). Nodes compare by reference, so map and set keys match by identity.
 */
package lpx.ijp.lib.cluster

final class EvolvTreeNode(
    val proto: Array[Float]
  , private var bestMatches: Double
  , var children: Array[EvolvTreeNode]
  , val parent: EvolvTreeNode
  ) {
  
  private val nDim: Int = proto.size
  def isRoot: Boolean = parent == null
  def isLeaf: Boolean = children == null
  def mkChildren(nSplit: Int): Array[EvolvTreeNode] = {
    // Each child gets its own clone of the prototype, so later updates can move the children
    // apart.
    assert(isLeaf, "already children had borned")
    val newChildren: Array[EvolvTreeNode] = (
      for (i <- 0 until nSplit)
      yield new EvolvTreeNode(proto.clone, 0.0, null, this)
    ).toArray
    children = newChildren
    newChildren
  }
  def distanceTo(v: Array[Float]): Float = math.sqrt(distanceSqTo(v)).toFloat
  def distanceSqTo(v: Array[Float]): Float = {
    var acc: Float = 0.0f
    // Loops over proto.size entries, so a longer v that still carries its label column works, but
    // a shorter one throws.
    for (i <- 0 until nDim) {
      val diff = v(i) - proto(i)
      acc += diff * diff
    }
    acc
  }
  def updateTowards(v: Array[Float], nDim: Int, weight: Double) {
    for (i <- 0 until nDim)
      // Example: proto 0, v 1 and weight 0.3 give 0.3; weight 1 jumps straight to v.
      proto(i) += (weight * (v(i) - proto(i))).toFloat
  }
  def updateTo(v: Array[Float], nDim: Int) { v.copyToArray(proto, 0, nDim) }
  /**
   * Counts a hit and returns the new total, so just testing the value records a hit.
   */
  def increment: Double = {
    bestMatches += 1.0
    bestMatches
  }
  def decayBmu(params: EvolvTreeParams) { bestMatches *= params.bmuDecay }
}
