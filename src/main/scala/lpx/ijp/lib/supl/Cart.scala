/*
 * Builds binary CART decision trees over an Arff dataset, scoring each candidate split with the
 * injected scorer function. A precomputed per-attribute ordering of sample indices lets numeric
 * attributes be scanned as sorted thresholds, while nominal attributes are split one value against
 * the rest. searchSplit picks the best attribute and split for a population. Trees grow either
 * depth-first until leaves are small or pure (mkDepthFirst), or best-first through a priority
 * queue of Unexpanded nodes until a split budget runs out (buildBySplitTimes).
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.supl.DecTree._
import lpx.ijp.lib.Util.{ accArr, breakable }
import scala.collection.mutable.{ ArrayStack, PriorityQueue }

class Cart(arff: Arff, scorer: (CartBuilderBase, Array[Int], Array[Int], Array[Int]) => Float)
    extends CartBuilderBase {

  /**
   * A split already chosen whose children may still be expanded. Queue order comes from the totals
   * that DecTreeScore.totalDistr gives for each side under distr; the children are attached later,
   * when best-first growth expands them.
   */
  final class Unexpanded(
      attr: Int, split: Float, val pA: Array[Int], val pB: Array[Int],
      distr: Array[Float]) extends Ordered[Unexpanded] { self =>

    /**
     * The score is the smaller side's total and totalDistr is the sum. For example, 0.3 and 0.5
     * give score 0.3 and totalDistr 0.8, so PriorityQueue, which dequeues the maximum, prefers the
     * most balanced heavy split.
     */
    lazy val (score, totalDistr) = {
      val probA = DecTreeScore.totalDistr(pA, distr)
      val probB = DecTreeScore.totalDistr(pB, distr)
      val sc = probA min probB
      (sc, probA + probB)
    }
    
    /**
     * Orders by score and breaks ties by totalDistr. Only the sign of each Float difference is
     * used, so no overflow can come from converting it to Int.
     */
    override def compare(that: Unexpanded): Int = {
      self.score - that.score match {
        case 0 =>
          self.totalDistr - that.totalDistr match {
            case 0 => 0
            case x if x > 0 => 1
            case _ => -1
          }
        case x if x > 0 => 1
        case _ => -1
      }
    }

    /**
     * Each child can be set at most once; a side never set stays None and becomes a leaf in
     * toTree.
     */
    private[this] var childA: Option[Unexpanded] = None
    def setChildA(child: Unexpanded) = {
      require(childA == None, "childA already set")
      childA = Some(child)
    }
    private[this] var childB: Option[Unexpanded] = None
    def setChildB(child: Unexpanded) = {
      require(childB == None, "childB already set")
      childB = Some(child)
    }
    
    /**
     * Recursively turns this node and every attached child into a branch; nominal splits store the
     * bin index as an Int.
     */
    def toTree: Node = {
      def f(ch: Option[Unexpanded], p: Array[Int]): Node = ch match {
        case Some(u) ⇒ u.toTree
        case None    ⇒ createLeafFromPop(p, allSame = false)
      }
      if (dimAttrs(attr).isNominal)
        new BranchNominal(attr, split.toInt, f(childA, pA), f(childB, pB))
      else
        new BranchNumeric(attr, split, f(childA, pA), f(childB, pB))
    }
  }

  override val isRegression = arff.isRegression
  override val numLabel = arff.attrs.last.binSize
  require(isRegression || numLabel >= 2, "numLabel must be >= 2 for classification")
  override val valLines = arff.valLines
  override val numDim = arff.attrsSize - 1
  /**
   * The response is the last Arff column, kept both as a Float and as an Int label index.
   */
  override val (responseVars, responseVarsInt) = CartUtil.createResponseVars(arff)
  protected val dimAttrs = arff.attrs.take(numDim)

  val numSample = arff.dataSize
  
  /**
   * For each attribute i, row i lists every sample index in ascending order of that attribute's
   * value. The sort is stable, so tied values keep sample order. Built once and reused by every
   * numeric split search.
   */
  private[this] val sortedByAttr: Array[Array[Int]] = {
    class SampleIdxAndValue(val sampleIdx: Int, val value: Float)
    val sortedByAttr = Array ofDim [Int] (numDim, numSample)
    var i = 0
    while (i < numDim) {
      val sv = (for ((vector, j) <- valLines.zipWithIndex) yield
        new SampleIdxAndValue(j, vector(i))).sortBy(_.value)
      // create array of sample index sorted by value
      val sortedByAttrI = sortedByAttr(i)
      var j = 0
      while (j < numSample) {
        sortedByAttrI(j) = sv(j).sampleIdx
        j += 1
      }
      i += 1
    }
    sortedByAttr
  }

  /**
   * @return attr chosen to split
   *         and value by which to split
   *         and array of indeces of left and right children
   */
  private def searchSplit(pop: Array[Int]): (Int, Float, Array[Int], Array[Int]) = {
    // Each attribute search gets the best score so far and returns Float.MinValue unless it beats
    // it strictly, so an earlier attribute wins ties. bestAttr stays -1 when no attribute yields a
    // usable split.
    var bestScore = Float.MinValue
    var bestAttr = -1
    var bestSplitVal = -1.0f
    var bestPopLeft = Array.empty[Int]
    var bestPopRight = Array.empty[Int]
    var i = 0
    while (i < numDim) {
      val (score, splitVal, popLeft, popRight) = if (dimAttrs(i).isNominal)
        searchSplitNominalAttr(i, pop, bestScore)
      else
        searchSplitNumericAttr(i, pop, bestScore)
      if (score > bestScore) {
        bestScore = score
        bestAttr = i
        bestSplitVal = splitVal
        bestPopLeft = popLeft
        bestPopRight = popRight
      }
      i += 1
    }
    (bestAttr, bestSplitVal, bestPopLeft, bestPopRight)
  }

  /**
   * @return best score, best split value, array of left children, array of right children
   */
  protected[supl] final def searchSplitNumericAttr(attrIdx: Int, pop: Array[Int], otherAttrBestScore: Float): (Float, Float, Array[Int], Array[Int]) = {
    // Filters the presorted index row down to members of pop, keeping ascending value order
    // without re-sorting. Each call costs O(numSample) no matter how small pop is.
    val sortedPop = accArr[Int] { acc =>
      val sortedSampleIdx = sortedByAttr(attrIdx)
      val popHash = pop.toSet
      var i = 0
      while (i < numSample) {
        val sampleIdx = sortedSampleIdx(i)
        if (popHash.contains(sampleIdx))
          acc += sampleIdx
        i += 1
      }
    }
    val popSize = sortedPop.size

    var bestScore = otherAttrBestScore
    var bestSplitVal = -1.0f
    var bestSplitIdx = 0
    val popL = new ArrayStack[Int]()
    val popR = new ArrayStack[Int]()
    // Reversing before pushing puts the smallest-valued sample on top, so each pop() moves the
    // next smallest sample into popL.
    popR ++= sortedPop.reverse

    var i = 1
    while (i < popSize) {
      // After i iterations popL holds the i smallest samples and popR the rest; right is the next
      // sample, which is not removed.
      val left = popR.pop()
      val right = popR.top
      popL += left
      val valL = valLines(left)(attrIdx)
      val valR = valLines(right)(attrIdx)
      // Thresholds only fall between distinct values. For sorted values 1, 1, 2, 5: i=1 is
      // skipped, i=2 gives split 1.5 and i=3 gives 3.5.
      if (valL != valR) { // split between same values makes no sense
        val score = scorer(this, pop, popL.toArray, popR.toArray)
        if (score > bestScore) {
          bestScore = score
          bestSplitVal = (valL + valR) / 2
          bestSplitIdx = i
        }
      }
      i += 1
    }

    // The null arrays are returned only with Float.MinValue, which searchSplit never accepts, so
    // they are never read.
    if (bestScore > otherAttrBestScore) {
      val (l, r) = sortedPop.splitAt(bestSplitIdx)
      (bestScore, bestSplitVal, l, r)
    } else
      (Float.MinValue, 0.0f, null, null)
  }

  /**
   * @return best score, best split value, array of left children, array of right children
   */
  protected[supl] final def searchSplitNominalAttr(attrIdx: Int, pop: Array[Int], otherAttrBestScore: Float): (Float, Float, Array[Int], Array[Int]) = {
    // Tries each bin value as a one-against-the-rest split; samples whose value truncates to bin i
    // go left.
    val numBins = dimAttrs(attrIdx).binSize
    require(numBins >= 1, "internal error: numBins must be >= 1")

    // make split according to nominal value and score it
    var bestScore = otherAttrBestScore
    var bestSplitVal = -1.0f
    var bestPopLeft = Array.empty[Int]
    var bestPopRight = Array.empty[Int]
    var i = 0
    while (i < numBins) {
      // make split
      val (popL, popR) = accArr[Int, Int] { (pL, pR) =>
        for (p <- pop) {
          if (valLines(p)(attrIdx).toInt == i)
            pL += p
          else
            pR += p
        }
      }

      // skip if the chosen attribute doesn't split samples
      if (popL.nonEmpty && popR.nonEmpty) {
        val score = scorer(this, pop, popL, popR)
        if (score > bestScore) {
          bestScore = score
          bestSplitVal = i.toFloat
          bestPopLeft = popL
          bestPopRight = popR
        }
      }
      i += 1
    }

    if (bestScore > otherAttrBestScore) {
      (bestScore, bestSplitVal, bestPopLeft, bestPopRight)
    } else
      (Float.MinValue, 0.0f, null, null)
  }

  /**
   * Recursion depth equals tree depth. Each split removes at least one sample from a side, because
   * empty sides are never produced.
   */
  private def mkDepthFirst(pop: Array[Int], maxPopInLeaf: Int): Node = {
    isTerminal(pop, maxPopInLeaf) match {
      case Some(t) => t
      case None =>
        val (attr, splitVal, popLeft, popRight) = searchSplit(pop)
        // No attribute separated the samples, so the node becomes a majority or mean leaf.
        if (attr == -1) // give up splitting this branch
          createLeafFromPop(pop, allSame = false)
        else {
          val nodeLeft = mkDepthFirst(popLeft, maxPopInLeaf)
          val nodeRight = mkDepthFirst(popRight, maxPopInLeaf)
          if (dimAttrs(attr).isNominal)
            new BranchNominal(attr, splitVal.toInt, nodeLeft, nodeRight)
          else
            new BranchNumeric(attr, splitVal, nodeLeft, nodeRight)
        }
    }
  }

  /** Build a fully expanded decision tree. */
  final def buildFullyExpandedTreeFromAllPop(maxPopInLeafSpecified: Int): Node = {
    require(maxPopInLeafSpecified >= 0, "invalid argument")
    // 0 selects a default leaf size: 4 samples for regression, 1 for classification.
    val nLeaf = maxPopInLeafSpecified match {
      case 0 => if (isRegression) 4 else 1
      case x => x
    }
    mkDepthFirst(Array.range(0, numSample), nLeaf)
  }

  /** Build as large a tree as splitTimes is exhausted. */
  final def buildBySplitTimes(maxSplitTimes: Int): Node =
    // Uses AdaBoost.mkEqualDistr as the sample weights, giving unweighted best-first growth.
    buildBySplitTimes(maxSplitTimes, AdaBoost.mkEqualDistr(numSample))

  /**
   * Build as large a tree as maxSplitTimes is exhausted.
   * Node to be expanded next is searched in best-first manner.
   */
  final def buildBySplitTimes(maxSplitTimes: Int, distr: Array[Float]): Node = {
    require(maxSplitTimes >= 1, "maxSplitTimes must be >= 1")

    // A population of size 1 or one judged pure becomes a leaf; otherwise the chosen split is
    // returned unexpanded. distr only sets queue priority and plays no part in choosing the split.
    def split(pop: Array[Int]): Either[Unexpanded, Node] = {
      isTerminal(pop, 1) match {
        case Some(leaf) => Right(leaf)
        case None =>
          val (attr, splitVal, popLeft, popRight) = searchSplit(pop)
          if (attr == -1) // give up splitting this branch
            Right(createLeafFromPop(pop, allSame = false))
          else
            Left(new Unexpanded(attr, splitVal, popLeft, popRight, distr))
      }
    }
    split(Array.range(0, numSample)) match {
      case Right(node) => node
      case Left(un) =>
        val que = new PriorityQueue[Unexpanded]()
        que += un
        // The root split counts as the first, so with maxSplitTimes = 1 the loop never runs and
        // the tree is one branch with two leaves.
        var nSplit = 1
        // enqueue the child if it is expandable
        def splitAndQue(p: Array[Int]): Option[Unexpanded] = {
          val child = split(p)
          if (child.isLeft) {
            val ux = child.left.get
            que += ux
            nSplit += 1
            Some(ux)
          } else
            None
        }
        breakable { brk =>
          while (que.nonEmpty && nSplit < maxSplitTimes) {
            val elem = que.dequeue()
            // Each child that splits counts against the budget, which is checked between the two
            // sides so the limit is never exceeded.
            splitAndQue(elem.pA).foreach(ch => elem.setChildA(ch))
            if (nSplit >= maxSplitTimes) brk()
            splitAndQue(elem.pB).foreach(ch => elem.setChildB(ch))
            if (nSplit >= maxSplitTimes) brk()
          }
        }
        // Nodes still queued keep their split, but their children become leaves.
        un.toTree
    }
  }
}
