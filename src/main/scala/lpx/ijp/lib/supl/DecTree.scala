/*
 * A binary decision tree of immutable nodes, where branches send an Arff.Vector left or right and
 * leaves hold a label or a histogram of label counts. Branches test one attribute against a
 * threshold (numeric) or a single value (nominal). Prediction climbs from the root to a leaf, and
 * climbWithCallback reports each visited node with its direction to feed the node list, binary
 * code and left/right bit array. mapLeaf and mapBranch rebuild the tree bottom-up, and allowNa
 * uses this to swap in branches that pick a random child for NaN values. saveTo writes nodes so
 * children come before their parent and returns (branch count, leaf count).
 */
package lpx.ijp.lib.supl

import java.io.PrintWriter
import scala.collection.mutable
import scala.util.Random
import lpx.ijp.lib.Util
import lpx.ijp.lib.rng.RngBase

object DecTree {
  sealed abstract class Node extends Estimator {
    /**
     * Climbs to the leaf for the vector, then asks that leaf for its own no-argument estimate.
     */
    final def estimate(vector: Arff.Vector) = this climb vector estimate

    /**
     * determine leaf node for the given vector
     */
    def climb(vector: Arff.Vector): LeafBase

    def climbWithCallback(vector: Arff.Vector)(cb: (Node, LR) => Unit): LeafBase
    def getStr(level: Int): String
    def getStrWithArff(arff: Arff)(level: Int): String
    def saveTo(pw: PrintWriter): (Int, Int)
    def iterLeaf(cb: LeafBase => Unit): Unit
    def mapLeaf(cb: LeafBase => Node): Node
    def mapBranch(cb: Branch => Node): Node
    /**
     * Counts leaves by visiting every one through iterLeaf, left subtree before right.
     */
    final def numLeaves= {
      var num = 0
      this iterLeaf { _ => num += 1 }
      num
    }

    /**
     * determine Array(root, child, grandchild, ...) for the given vector
     */
    final def getNodes(vector: Arff.Vector) = Util.accArr[Node] { acc =>
      // The root comes first and the leaf last, because the leaf reports itself with End as the
      // final callback.
      climbWithCallback(vector) { case (x, _) => acc += x }
    }

    /**
     * Each Right step adds the current width, and the width halves at every node. For the path
     * Right, Left, Right and then the leaf, the sum is 0.5 + 0 + 0.125 = 0.625, so the result
     * always lies in [0, 1).
     */
    final def getBinCode(vector: Arff.Vector) = {
      var width = .5
      var sum = .0
      this.climbWithCallback(vector) { (node, direction) =>
        if (Right == direction) sum += width
        width /= 2
      }
      sum
    }

    final def getLRCode(vector: Arff.Vector) = Util.accArr { acc: mutable.ArrayBuffer[Boolean] =>
      this.climbWithCallback(vector) {
        case (node, Right) => acc += true
        case (node, Left) => acc += false
        // The leaf's End entry is dropped, so the array has one entry per branch on the path.
        case _ =>
      }
    }

    /**
     * climb but select direction randomly when vector value is NaN
     */
    final def climbAllowingNa(vector: Arff.Vector): LeafBase = {
      val rnd = RngBase.apply

      def climb(b: Branch) = {
        val v = vector(b.attrIdx)
        // The coin flip uses RngBase rather than scala.util.Random. It tests the node type
        // directly, so no selectChild override is called here.
        if (v isNaN) { // select direction randomly
          rec(if (rnd.nextBoolean) b.left else b.right)
        } else b match { // usual case behave
          // A nominal value is cut to Int before the comparison, so 2.7 matches select 2.
          case x: BranchNumeric => rec(if (v < x.thr) x.left else x.right)
          case x: BranchNominal => rec(if (v.toInt == x.select) x.left else x.right)
        }
      }
      def rec(node: Node): LeafBase = node match {
        case l: LeafBase => l
        case b: Branch => climb(b)
      }
      rec(this)
    }

    /**
     * convert all the Branch* nodes to BranchXxxAllowingNa nodes
     */
    final def allowNa =
      // cb receives each branch after its children are already rebuilt. Other Branch subclasses
      // pass through unchanged.
      this mapBranch {
        case b: BranchNumeric =>
          new BranchNumericAllowingNa(b.attrIdx, b.thr, b.left, b.right)
        case b: BranchNominal =>
          new BranchNominalAllowingNa(b.attrIdx, b.select, b.left, b.right)
        case x => x
      }
  }

  /**
   * Left and Right are the direction codes a branch passes to the callback, and End is what a leaf
   * passes.
   */
  private val End = 0; type LR = Int; private val Left = 1; private val Right = 2
  sealed abstract class LeafBase extends Node {

    final def climb(vector: Arff.Vector) = this
    final def climbWithCallback(vector: Arff.Vector)(cb: (Node, LR) => Unit) = { cb(this, End); this }
    def addProbTo(dst: Arff.Vector): Unit
    final def iterLeaf(cb: LeafBase => Unit) = cb(this)
    def estimate(): Arff.AttrValue

    final def mapLeaf(cb: LeafBase => Node) = cb(this)
    final def mapBranch(cb: Branch => Node) = this
  }

  final class Leaf(val label: Arff.AttrValue) extends LeafBase {
    /**
     * Adds one vote at the index of the label.
     */
    def addProbTo(dst: Arff.Vector) =
      dst(label.toInt) += 1
    def estimate() = label
    def getStr(level: Int) = "%s=>%s\n".format(" " * level, label)
    def getStrWithArff(arff: Arff)(level: Int) = "%s=>%s\n".format(" " * level, arff.attrs.last.toFld(label))
    def saveTo(pw: PrintWriter) = {
      val iLabel = label.toInt
      // A whole-number label is written without a fraction, so 3.0 becomes "l 3" while 2.5 stays
      // "l 2.5". A leaf returns 0 branches and 1 leaf.
      if (label == iLabel) pw.println("l %s".format(iLabel))
      else pw.println("l %s".format(label))
      (0, 1)
    }
  }

  /**
   * intBuf holds flattened (label, count) pairs, with labels at even indices and counts at odd
   * ones.
   */
  final class LeafForHist(val intBuf: mutable.ArrayBuffer[Int]) extends LeafBase {
    def addProbTo(dst: Arff.Vector) = {
      // The factor is 1 over the total count. For [0, 3, 2, 1] the total is 4, so dst(0) gains
      // 0.75 and dst(2) gains 0.25.
      val factor = 1f / ((1 until intBuf.size by 2).foldLeft(0)(_ + intBuf(_)))
      for (i <- 0 until intBuf.size by 2) {
        dst(intBuf(i)) += intBuf(i + 1) * factor
      }
    }
    /**
     * Returns the label with the largest count, and maxBy keeps the first label on ties. For [0,
     * 3, 2, 1] the result is 0.
     */
    def estimate() = intBuf((0 until intBuf.size by 2) maxBy { i => intBuf(i + 1) })
    def getStr(level: Int) = "%s=>%s\n".format(" " * level, intBuf.map { _.toString } mkString " ")
    def getStrWithArff(arff: Arff)(level: Int) = getStr(level)
    def saveTo(pw: PrintWriter) = {
      pw.println("lh %s".format(intBuf.map { _.toString } mkString " "))
      (0, 1)
    }
  }

  abstract class Branch(val attrIdx: Int, val left: Node, val right: Node) extends Node {

    def selectChild(vector: Arff.Vector): Node

    final def iterLeaf(cb: LeafBase => Unit) = {
      left iterLeaf cb; right iterLeaf cb
    }
    final def climb(vector: Arff.Vector) = selectChild(vector) climb vector
    final def climbWithCallback(vector: Arff.Vector)(cb: (Node, LR) => Unit) = {
      val child = selectChild(vector)
      // The direction comes from comparing the chosen child with left, so if both children are the
      // same object it is reported as Left.
      val direction = if (child == left) Left else Right
      cb(this, direction)
      child.climbWithCallback(vector)(cb)
    }
    /**
     * The right subtree, then the left subtree, then this branch's line are written, and the
     * branch and leaf counts are summed plus one branch.
     */
    def saveTo(pw: PrintWriter) = {
      val (rRight, lRight) = right saveTo pw
      val (rLeft, lLeft) = left saveTo pw
      pw.println(getStumpStr)
      (rRight + rLeft + 1, lRight + lLeft)
    }
    def getStumpStr: String
  }

  class BranchNumeric(_attrIdx: Int, val thr: Float,
    _left: Node, _right: Node)
      extends Branch(_attrIdx, _left, _right) {

    def selectChild(vector: Arff.Vector) =
      // A NaN value fails the comparison and always goes right.
      if (vector(attrIdx) < thr) left else right

    final def getStr(level: Int) =
      "%s<%s@%s\n%s%s".format(" " * level, thr, attrIdx,
        left getStr (level + 1), right getStr (level + 1))
    def getStrWithArff(arff: Arff)(level: Int) =
      "%s<%s@%s\n%s%s".format(" " * level, thr, arff.attrs(attrIdx).name,
        left.getStrWithArff(arff)(level + 1), right.getStrWithArff(arff)(level + 1))
    final def mapLeaf(cb: LeafBase => Node) = new BranchNumeric(attrIdx, thr, left mapLeaf cb, right mapLeaf cb)
    final def mapBranch(cb: Branch => Node) =
      // Children are mapped first, so cb sees the rebuilt node. Mapping an AllowingNa subclass
      // rebuilds it as a plain BranchNumeric.
      cb(new BranchNumeric(attrIdx, thr, left mapBranch cb, right mapBranch cb))

    final def getStumpStr = "bn %s %s".format(attrIdx, thr)
  }

  class BranchNominal(_attrIdx: Int, val select: Int,
    _left: Node, _right: Node)
      extends Branch(_attrIdx, _left, _right) {

    def selectChild(vector: Arff.Vector) =
      // NaN.toInt is 0, so a NaN value matches select 0 here.
      if (vector(attrIdx).toInt == select) left else right
    final def getStr(level: Int) =
      "%s==%s@%s\n%s%s".format(" " * level, select, attrIdx,
        left getStr (level + 1), right getStr (level + 1))
    def getStrWithArff(arff: Arff)(level: Int) =
      "%s==%s@%s\n%s%s".format(" " * level, arff.attrs(attrIdx).toFld(select), arff.attrs(attrIdx).name,
        left.getStrWithArff(arff)(level + 1), right.getStrWithArff(arff)(level + 1))
    final def mapLeaf(cb: LeafBase => Node) =
      new BranchNominal(attrIdx, select, left mapLeaf cb, right mapLeaf cb)
    final def mapBranch(cb: Branch => Node) =
      cb(new BranchNominal(attrIdx, select, left mapBranch cb, right mapBranch cb))
    final def getStumpStr = "bi %s %s".format(attrIdx, select)
  }
  final class BranchNumericAllowingNa(_attrIdx: Int, _thr: Float,
    _left: Node, _right: Node)
      extends BranchNumeric(_attrIdx, _thr, _left, _right) {

    override def selectChild(vector: Arff.Vector) = {
      if (vector(attrIdx).isNaN) {
        // The coin is tossed on every visit, so the same vector can reach different leaves on
        // repeated calls.
        if (Random.nextBoolean()) left
        else right
      } else super.selectChild(vector)
    }
    /**
     * The marker is put only in front of this node's first line. The final getStr is inherited and
     * prints no marker.
     */
    override def getStrWithArff(arff: Arff)(level: Int) =
      "NuNa " + super.getStrWithArff(arff)(level)
  }
  final class BranchNominalAllowingNa(_attrIdx: Int, _select: Int,
    _left: Node, _right: Node)
      extends BranchNominal(_attrIdx, _select, _left, _right) {

    override def selectChild(vector: Arff.Vector) = {
      if (vector(attrIdx).isNaN) {
        if (Random.nextBoolean()) left
        else right
      } else super.selectChild(vector)
    }
    override def getStrWithArff(arff: Arff)(level: Int) =
      "NoNa " + super.getStrWithArff(arff)(level)
  }
}
