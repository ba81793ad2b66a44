/*
 * Rebuilds a TreeXy from saveStr text, restoring locations and merge distances but leaving node
 * vectors null. Postorder lines feed a stack: L pushes a leaf, B pops two nodes and pushes their
 * branch.
 */
package lpx.ijp.plg.nei_pix_merge

import scala.collection.mutable

object TreeXyObj {

  def buildFromStr(s: String) =
    buildFromLines(s.split("\n"))

  private[this] def buildFromLines(lines: Array[String]) = {
    require(lines(0) != null && lines(0).equals("#TreeXy"),
      "invalid format: header")
    val xy = lines(1).split(" +", 2).map(_.toInt)
    val (numX, numY) = (xy(0), xy(1))
    val stack = new mutable.ArrayStack[Node]
    // Java split drops trailing empty strings, so a final newline is harmless, but an empty line
    // inside fails at l(0).
    for (l <- lines.drop(2)) {
      if (l(0) == 'B') {
        val left = stack.pop
        val right = stack.pop
        stack.push(buildBranch(l, left, right))
      } else if (l(0) == 'L') {
        stack.push(parseLeaf(l))
      } else
        throw new IllegalArgumentException("invalid format: not B/L")
    }
    // One root must remain; more means B lines are missing.
    require(stack.size == 1,
      "invalid format: premature (%s)".format(stack.size))
    // result
    new TreeXy(stack.pop, numX, numY)
  }

  @inline private[this] def parseLocs(s: String) = {
    val xys = s.split(" +").map(_.toInt)
    (0 until xys.length / 2).map { i => Loc(xys(2 * i), xys(2 * i + 1)) }.toArray
  }

  private[this] def parseLeaf(s: String) =
    Leaf(null, parseLocs(s.split(" +", 2)(1)))

  private[this] def buildBranch(s: String, l: Node, r: Node) =
    Branch(null, s.split(" +", 2)(1).toFloat, l, r)

}
