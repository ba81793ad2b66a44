/*
 * Groups float vectors by Ward's criterion and draws the result as a dendrogram on an ImageJ
 * image. getMultipleTrees starts with one Leaf per vector and keeps merging the two roots whose
 * union adds the least sum of squares, giving a tree of Pair nodes. Each Pair stores its cluster's
 * sum of squared distances to the mean and its leaf count. drawToIp first stores a horizontal
 * ratio in every node's mutable drawRatioX, then draws lines from those ratios, so the two passes
 * must run in that order.
 */
package lpx.ijp.lib.cluster

import ij.process.ImageProcessor
import lpx.ijp.lib.{Img8, Util, UtilImg}

import java.awt.Font
import scala.annotation.tailrec

object Ward {
  // Repeatedly merges the two heads whose union increases the sum of squares the least,
  // until only numRoot heads remain.
  def getMultipleTrees(vectors: Array[Array[Float]], numRoot: Int, annsOpt: Option[Array[String]], debug: Boolean=false): Array[Node] = {
    import scala.collection.mutable.ArrayBuffer
    Util.accArr { heads: ArrayBuffer[Node] ⇒
      assert(annsOpt == None || vectors.length == annsOpt.get.length, "anns size mismatch")
      assert(vectors.nonEmpty, "empty")
      // A numRoot below 1 never stops the loop early: once one head is left, no pair is found and
      // the "bug" assertion fires.
      assert(numRoot <= vectors.length, "numRoot too large")

      val numP = vectors.length

      annsOpt match {
        case Some(anns) ⇒
          for (i ← 0 until numP)
            // A leaf's idx is its position in vectors; sqSumCombi uses it to look the vector up
            // again.
            heads += Leaf(i, anns(i), vectors(i))

        case None ⇒
          for (i ← 0 until numP)
            heads += Leaf(i, "?", vectors(i))
      }

      while (heads.size > numRoot) {
        if (debug)
          println(heads.mkString("--- heads ---\n", "\n", "\n-------------"))

        var minErr = Float.MaxValue
        var minSqSum = 0f
        var minIdxA = -1
        var minIdxB = -1
        for (i ← 0 until heads.size - 1) {
          for (j ← i + 1 until heads.size) {
            // Every pair of heads is rescored on each round, rebuilding the union's mean from
            // scratch.
            val sqSum = sqSumCombi(vectors, heads(i) getIdxArrWith heads(j))
            // The cost is the growth in the within-cluster sum of squares. For (28,29) and
            // (41,42), the mean is (34.5,35.5), giving 4×6.5² = 169 minus two leaf sums of 0.
            val err = sqSum - heads(i).sqSum - heads(j).sqSum
            // The strict comparison means that on ties the first pair found (lowest i, then lowest
            // j) wins.
            if (err < minErr) {
              minErr = err
              minSqSum = sqSum
              minIdxA = i
              minIdxB = j
            }
          }
        }
        assert(minIdxA != -1, "bug")
        val pair = (heads(minIdxA) pairTo heads(minIdxB))(minSqSum)
        // minIdxB is always greater than minIdxA, so it is removed first; doing it the other way
        // round would shift minIdxB onto the wrong head.
        heads.remove(minIdxB)
        heads.remove(minIdxA)
        heads += pair
      }
    }
  }

  def get(vectors: Array[Array[Float]], annsOpt: Option[Array[String]], debug: Boolean=false): Node = {
    getMultipleTrees(vectors, 1, annsOpt, debug)(0)
  }
  
  /**
   * Assumes combi is non-empty and every vector has the length of vectors(0).
   */
  private def mean(vectors: Array[Array[Float]], combi: Array[Int]): Array[Float] = {
    val ret = Array.ofDim[Float](vectors(0).length)
    for ( cj ← combi ) {
      val v = vectors(cj)
      for (i ← 0 until v.length)
        ret(i) += v(i)
    }
    val factor = 1f / combi.length
    for (i ← 0 until ret.length)
      ret(i) *= factor
    ret
  }

  private def sqSumPair(p1: Array[Float], p2: Array[Float]) = {
    (0f /: (p1 zip p2)) { case (x0, (v1, v2)) ⇒
      val diff = v1 - v2
      x0 + diff * diff
    }
  }
  private def sqSumCombi(vectors: Array[Array[Float]], combi: Array[Int]) = {
    val meanP = mean(vectors, combi)
    (0f /: combi) { case (acc, ci) ⇒
      acc + sqSumPair(vectors(ci), meanP)
    }
  }

  def printLeafMap(vectors: Array[Array[Float]], anns: Array[String]) {
    assert(vectors.length == anns.length, "size mismatch")

    val numP = vectors.length
    for (i ← 0 until numP - 1) {
      for (j ← i + 1 until numP) {
        // Since leaves have a sqSum of 0, each printed value is exactly the merge cost the loop
        // would compute for that pair of leaves.
        println("%s %s %s".format(i, j, sqSumCombi(vectors, Array(i, j))))
      }
    }
  }

  private def printSrc(vectors: Array[Array[Float]], anns: Array[String]) {
    for (i ← 0 until vectors.length) {
      println("%s %s %s...".format(i, anns(i), vectors(i)(0)))
    }
  }

  def mkImgAndDrawStr(head: Node, anns: Option[Array[String]], numX: Int, numY: Int, fontPt: Int): ImageProcessor = {
    Img8.mkRet(numX, numY) { ip ⇒
      // Adding 255 lifts the background to bright, so the value-0 lines and text drawn later show
      // dark.
      ip.add(255)
      
      import Font._
      ip.setFont(new Font(SERIF, BOLD, fontPt))
      ip.setJustification(ImageProcessor.CENTER_JUSTIFY)
      ip.setValue(0)
      
      drawToIp(ip, 20, head, (idx, x, y) ⇒ {
        anns foreach { arr ⇒
          // The label's y is pushed down to at least numY - 2·fontPt. With numY 800, a pad of 20
          // and fontPt 15, the leaf y of 780 beats 770.
          ip.drawString(arr(idx), x, (y) max (numY - fontPt * 2))
        }
      })
    }
  }

  def drawToIp(ip: ImageProcessor, pad: Int, head: Node, leafDrawer: (Int, Int, Int) ⇒ Unit) {
    val (numX, numY) = UtilImg.dim(ip)
    // Maps the root's sqrt(sqSum) to numY - pad - 2 pixels. For example, 800 - 20 - 2 = 778.
    val pixPerSqSum = (numY - pad - 2).asInstanceOf[Float] / math.sqrt(head.sqSum).asInstanceOf[Float]

    def recRatioX(cur: Node, rx0: Float, rx1: Float): Float = {
      cur match {
        case Pair(_, left, right) ⇒
          // The span is split in proportion to leaf counts. With a left weight of 3 out of 5 on
          // [0,1], the split is at 0.6.
          val split = (rx1 - rx0) * (left.weight.asInstanceOf[Float] / cur.weight) + rx0
          // A pair sits midway between its children's positions, not at the centre of its span.
          cur.drawRatioX = (recRatioX(left, rx0, split) + recRatioX(right, split, rx1)) / 2f
        case _ ⇒
          cur.drawRatioX = (rx0 + rx1) / 2f
      }
      cur.drawRatioX
    }
    recRatioX(head, 0, 1)

    def recDraw(cur: Node, lastX: Int, lastY: Int) {
      val x = math.round(cur.drawRatioX * numX)
      // Leaves (sqSum 0) land at y = numY - pad. The root lands at y = numY - pad - (numY - pad -
      // 2) = 2.
      val y = numY - math.round(math.sqrt(cur.sqSum) * pixPerSqSum).toInt - pad
      lastX match {
        // -1 marks the root, which has no parent line, so only its pixel is set.
        case -1 ⇒
          ip.set(x, y, 0)
          
        case lx ⇒
          // Draws a horizontal line at the parent's height, then drops vertically to this node.
          ip.drawLine(lx, lastY, x, lastY)
          ip.drawLine(x, lastY, x, y)
      }
      cur match {
        case Pair(_, left, right) ⇒
          recDraw(left, x, y)
          recDraw(right, x, y)
        case Leaf(idx, _, _) ⇒
          leafDrawer(idx, x, y)
      }
    }
    recDraw(head, -1, -1)
  }

  def testBaseball() {
    val vectors = Array(
      Array(28f, 29f),
      Array(61f, 07f),
      Array(41f, 42f),
      Array(53f, 00f),
      Array(71f, 01f)
    )
    val anns = Array("Aoki", "Taneda", "Araki", "Koike", "Yano")
    printSrc(vectors, anns)
    printLeafMap(vectors, anns)
    val head = get(vectors, Some(anns), debug=true)
    println(head.treeStr(0))
    
    UtilImg.saveAsTiff(mkImgAndDrawStr(head, Some(anns), 800, 800, 15), "OUT.tif")
  }

  /**
   * sqSum is the cluster's sum of squares around its mean, and weight is its leaf count.
   */
  sealed abstract class Node(val sqSum: Float, val weight: Int) {
    var drawRatioX = 0f

    /**
     * The heavier node goes left. On equal weight, that becomes the left child.
     */
    def pairTo(that: Node)(pairSqSum: Float): Pair = {
      if (this.weight > that.weight)
        Pair(pairSqSum, this, that)
      else
        Pair(pairSqSum, that, this)
    }
    
    def treeStr(indent: Int): String
    
    def getIdxArrWith(other: Node): Array[Int] = (getIdxArr ++ other.getIdxArr).sorted
    def getIdxArr: Array[Int]
    def getVectors: Array[Array[Float]]
    def getMeanVector: Array[Float] = {
      val vcts = getVectors
      val nVcts = vcts.length
      (for (i <- 0 until vcts(0).length) yield {
        vcts./:(0f) { case (acc, v) ⇒ acc + v(i) } / nVcts
      }).toArray
    }
  }
  final case class Pair(sqSumArg: Float, left: Node, right: Node) extends Node(sqSumArg, left.weight + right.weight) {
    override def toString = "(%s, %s)".format(left, right)
    
    def treeStr(indent: Int) = {
      val spaces = Array.fill(indent)(" ").mkString
      val sb = new StringBuilder
      sb.append("%sPair %s %s\n".format(spaces, sqSum, weight))
      sb.append("%s %s\n".format(spaces, left.treeStr(indent + 1)))
      sb.append("%s %s".format(spaces, right.treeStr(indent + 1)))
      sb.toString()
    }
    def getIdxArr = left.getIdxArr ++ right.getIdxArr sorted
    def getVectors = left.getVectors ++ right.getVectors
  }
  final case class Leaf(idx: Int, name: String, vector: Array[Float]) extends Node(0f, 1) {
    override def toString = "L_" + name
    
    def treeStr(indent: Int) = {
      val s = Array.fill(indent)(" ").mkString
      "%sLeaf %s".format(s, name)
    }
    def getIdxArr = Array(idx)
    def getVectors = Array(vector)
  }
}
