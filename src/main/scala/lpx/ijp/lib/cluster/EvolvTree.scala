/*
 * Grows a tree of prototype vectors over the scaled data, and all training runs inside the
 * constructor. In each round the rows are shuffled and each row finds its leaf by greedy descent
 * from the root. That leaf is pulled toward the row and, unless simple, so are leaves reached
 * along tree edges. A leaf splits into nDiv clones once its decaying hit count reaches divThr.
 * Rounds stop when the learning rate fades, growth stalls or the leaf limit is reached, and then
 * optional k-means passes refine the leaves. The fringe set holds the current leaves and is what
 * queries, export and indexing read.
 */
package lpx.ijp.lib.cluster

import scala.annotation.tailrec
import scala.collection.mutable.ArrayBuffer
import scala.collection.mutable.{ HashMap => MutableHashMap }
import scala.collection.mutable.HashSet

import lpx.ijp.lib.Util
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.{ AttrNumeric => AN, AttrNominal => AS }
import lpx.ijp.lib.supl.Scaler

/**
 * Evolving Tree.
 */

final class EvolvTree(arffGiven: Arff, params: EvolvTreeParams) {

  private val rnd = RngBase(params.rndSeed) // メンバーの定義順に依存
  val scaler: Scaler = params.scalerFunc(arffGiven)
  val arffScaled: Arff = scaler.getScaledArff
  /**
   * The last attribute is left out of the prototypes, so only the first nDim columns of each row
   * are compared or learned.
   */
  private val nDim: Int = arffScaled.attrsSize - 1

  /**
   * 子ノードを生み出す閾値。
   * 1より大きい場合そのままの数値として扱い、
   * それ以外の場合、絶対値をデータ全体の数に対する割合とみなす。
   */
  private val divThr: Double =
    // Example: 0.1 with 500 scaled rows gives a threshold of 50 hits; exactly 1.0 or a negative
    // value also takes the ratio branch, so -0.1 acts like 0.1.
    if (params.divThrGiven > 1.0)
      params.divThrGiven
    else
      params.divThrGiven.abs * arffScaled.dataSize

  /**
   * 葉ノードの最大数（最小値は 2）。
   * - 1より大きい場合：そのままの数値
   * - 0より大きく1未満：データ全体の数に対する割合
   * - それ以外：データ全体の数を abs(maxNumBmu) で割った値
   */
  private val maxNumBmu: Int =
    // A given value of exactly 1 falls through to the last branch and yields the full row count.
    if (params.maxNumBmuGiven > 1)
      params.maxNumBmuGiven.round.toInt max 2
    else if (params.maxNumBmuGiven > 0 && params.maxNumBmuGiven < 1)
      (params.maxNumBmuGiven * arffGiven.dataSize).round.toInt max 2
    else
      (arffGiven.dataSize / params.maxNumBmuGiven.abs).round.toInt max 2

  /**
   * The root has no parent and no children, so at the start it is both the root and the only leaf.
   */
  private val root: EvolvTreeNode = new EvolvTreeNode(Array.ofDim[Float](nDim), 0.0, null, null)
  private val nodes: ArrayBuffer[EvolvTreeNode] = new ArrayBuffer[EvolvTreeNode]()
  nodes += root 

  /** メンバーの定義順の都合により、trainUntilGrow() より前で初期化する必要がある。 */
  val fringe: HashSet[EvolvTreeNode] = new HashSet[EvolvTreeNode]()
  fringe += root

  /**
   * Training happens here, during construction, and the round count it returns is kept.
   */
  val numEpochs: Int = trainUntilGrow() // メンバーの定義順に依存

  def getNumNodes: Int = nodes.size

  def getNumFringe: Int = fringe.size

  /** 葉ノードが十分に増えなくなるまで学習を実行。 */
  private def trainUntilGrow(): Int = {
    // Holds the number of the last round run, whichever stop condition ended it.
    val ret: Int =
      if (params.growThr > 0) {
        val initLeaf: Int = nodes.size
        @tailrec
        def rec(prevSz: Double, round: Int): Int = {
          if (!singleRound(arffScaled, round))
            round
          else {
            val currSz: Double = nodes.size
            // Compares the total node count, internal nodes included, between rounds: 20 then 20
            // gives 1.0 < 1.05 and stops, while 20 then 22 gives 1.1 and continues. Starting from
            // 1 (root only), a first round without a split ends training at round 1.
            if (currSz / prevSz < 1.0 + params.growThr)
              round
            else
              rec(currSz, round + 1)
          }
        }
        rec(initLeaf, 1)
      }
      else {
        // 葉の数が maxNumBmu に達したら終了。
        @tailrec
        def rec(round: Int): Int = {
          if (!singleRound(arffScaled, round))
            round
          else if (fringe.size >= maxNumBmu)
            round
          else
            rec(round + 1)
        }
        rec(1)
      }
    // The k-means passes use tree descent (globalBmu false), the same search used in training.
    if (params.postKmeans >= 1)
      additionalKmeans(params.postKmeans, false)
    ret
  }

  /** 学習後に追加の k-means 法を実行。 */
  private def additionalKmeans(iter: Int, globalBmu: Boolean) {
    val vectors: Array[Array[Float]] = arffScaled.valLines
    val hash: MutableHashMap[EvolvTreeNode, ArrayBuffer[Array[Float]]] = new MutableHashMap[EvolvTreeNode, ArrayBuffer[Array[Float]]]()
    for (i <- 0 until iter) {
      // Assignments are rebuilt on each pass from the updated prototypes; a leaf that gets no row
      // keeps its prototype.
      hash.clear()
      for (v <- vectors) 
        hash.getOrElseUpdate(findBmu(v, globalBmu), new ArrayBuffer[Array[Float]]()) += v
      for ( (leaf, vectors) <- hash) {
        val acc: Array[Float] = Array.ofDim(nDim)
        for (v <- vectors; i <- 0 until nDim)
          acc(i) += v(i)
        val factor: Float = 1f/vectors.size
        for (i <- 0 until nDim)
          acc(i) *= factor
        leaf.updateTo(acc, nDim)
      }
    }
  }

  /**
   * 一回分の学習を実行。
   * @returns 実行すべき重みがなかった場合 false
   */
  private def singleRound(arffNotShuffled: Arff, round: Int): Boolean = {
    val weightBase: Double =
      if (params.simple)
        params.eta0
      else
        // With the defaults eta0 0.3 and tau2 2, round 20 gives about 1.4e-5 and round 21 about
        // 8.3e-6, so non-simple training ends by round 21 at the latest.
        params.eta0 * math.exp(- round / params.tau2)
    // Tree distance 0 makes the non-simple factor exp(0) = 1, so weightForBmu equals weightBase.
    // In simple mode it is eta0 times sigma0 in every round, so this check ends training only if
    // that product is below 1e-5.
    val weightForBmu: Double = weightBase * params.calculateUpdateFactor(0.0, round)
    if (weightForBmu < 1.0e-5)
      false
    else {
      for (v <- arffNotShuffled.shuffleSampleOrder(rnd).valLines)
        singleIteration(v, round, weightBase, weightForBmu)
      // Decay runs after the row loop, which may have replaced split leaves in fringe, so only the
      // current leaves decay.
      for (leaf <- fringe)
        leaf.decayBmu(params)
      true
    }
  }

  /**
   * 1サンプルを入力したときの bmu の更新と growing の実行。
   * 非 simple の時、木構造上の近傍ノードも更新。
   */
  private def singleIteration(v: Array[Float], round: Int, weightBase: Double, weightForBmu: Double) {
    val bmu: EvolvTreeNode = findBmu(v, false)
    bmu.updateTowards(v, nDim, weightForBmu)

    if (!bmu.isRoot && !params.simple) {
      // Walks outward from the bmu one edge at a time and never steps back to prev; only leaves
      // move, and internal nodes just pass the walk on. Example: sigma0 0.8, tau1 4 and round 4
      // give a sigma of about 0.29. A sibling at distance 2 then gets factor exp(-1/0.173) ≈
      // 0.0031 and weight about 0.0406 × 0.0031 ≈ 1.3e-4.
      def updateNode(curr: EvolvTreeNode, prev: EvolvTreeNode, distance: Int) {
        val weight: Double = weightBase * params.calculateUpdateFactor(distance - 1.0, round)
        // A branch of the walk ends once its weight falls below 1e-5, which limits how far updates
        // spread.
        if (weight >= 1.0e-5) {
          if (curr.isLeaf) {
            curr.updateTowards(v, nDim, weight)
          }
          else {
            for (node <- curr.children if node != prev)
              updateNode(node, curr, distance + 1)
            if (!curr.isRoot && curr.parent != prev)
              updateNode(curr.parent, curr, distance + 1)
          }
        }
      }
      // Starts at the parent with treeDist 0, but the parent is internal, so only its other
      // children and nodes further out are moved.
      updateNode(bmu.parent, bmu, 1)
    }

    // The leaf limit applies only when growThr <= 0. increment is counted, and divThr checked,
    // when growThr > 0 or the fringe is not yet full.
    if ((params.growThr > 0 || fringe.size < maxNumBmu) && bmu.increment >= divThr) { // growing
      // Children start as copies of the bmu prototype with zero hits. The bmu stays in nodes as an
      // internal node but leaves fringe, and adding the children first keeps fringe non-empty.
      val children: Array[EvolvTreeNode] = bmu.mkChildren(params.nDiv)
      nodes ++= children
      fringe ++= children
      fringe -= bmu
    }
  }

  /** bmu を検索。globalBmu が true の時は全ての葉を検索し、false の時は木構造を利用。 */
  def findBmu(v: Array[Float], globalBmu: Boolean): EvolvTreeNode = {

    // Exhaustive scan over the leaves; fringe always holds at least one leaf, so get fails only if
    // every distance is NaN.
    if (globalBmu) {
      var bestNode: Option[EvolvTreeNode] = None
      var bestDistSq: Float = Float.MaxValue
      for( n <- fringe) {
        val distSq: Float = n.distanceSqTo(v)
        if (distSq < bestDistSq) {
          bestDistSq = distSq
          bestNode = Some(n)
        }
      }
      bestNode.get
    }
    else {
      // Greedy descent takes the nearest child at each level, so the leaf found can differ from
      // the globally nearest leaf; on equal distances the first child wins.
      @tailrec
      def rec(currNode: EvolvTreeNode): EvolvTreeNode = {
        if (currNode.isLeaf)
          currNode
        else {
          var bestNode: Option[EvolvTreeNode] = None
          var bestDistSq: Float = Float.MaxValue
          for (n <- currNode.children) {
            val distSq: Float = n.distanceSqTo(v)
            if (distSq < bestDistSq) {
              bestDistSq = distSq
              bestNode = Some(n)
            }
          }
          def dispDebugMessage() {
            println("currNode.children.size: " + currNode.children.size + "\nv: " + v.mkString(" "))
            for (n <- currNode.children) {
              val distSq: Float = n.distanceSqTo(v)
              println("n.proto: " + n.proto.mkString(" "))
              println("distSq: " + distSq)
              if (distSq < bestDistSq) {
                bestDistSq = distSq
                bestNode = Some(n)
              }
            }
          }
          // The debug dump is a by-name message, so it runs only when no child was chosen, as
          // happens when every distance is NaN.
          assert(bestNode.nonEmpty, dispDebugMessage())
          rec(bestNode.get)
        }
      }
      rec(root)
    }
  }

  def getMeanErr(arff: Arff, globalBmu: Boolean): Double = {
    // Input is scaled with the training scaler first; an empty set gives 0/0 = NaN.
    val vectors: Array[Array[Float]] = scaler.applyTo(arff).valLines
    var acc: Double = 0.0
    for (v <- vectors) 
      acc += findBmu(v, globalBmu).distanceTo(v)
    acc / vectors.size
  }

  def toArff(): Arff = {
    val attrs: Array[lpx.ijp.lib.supl.Attr] = Util.accArr { (acc: ArrayBuffer[lpx.ijp.lib.supl.Attr]) =>
      for (i <- 0 until nDim)
        acc += new AN("dim" + i)
      acc += new AS("label", Array("unknown"))
    }
    // Each leaf prototype gets a trailing 0, the index of the only label value "unknown"; the
    // values stay in scaled space.
    val vectors: Array[Array[Float]] = fringe.map{_.proto ++ Array(0f)}.toArray
    new Arff("EvolvTree", attrs, vectors)
  }

  def getPrototypes(): Array[Array[Float]] = fringe.toArray.map{_.proto}

  /** fringe の各葉ノードからインデックスへの対応表を作成。 */
  def mkDictLeafToIdx(): scala.collection.Map[EvolvTreeNode, Int] = {
    Util.accMap((acc: MutableHashMap[EvolvTreeNode, Int]) => {
      // Indices are positions in fringe.toArray order.
      for ((unit, i) <- fringe.toArray.zipWithIndex)
        acc(unit) = i
    }).toMap
  }
}
