/*
 * Grows random forests of decision trees over an Arff dataset and derives from them a forest,
 * out-of-bag error, a confusion matrix, feature importance, feature interaction and sample
 * proximity matrices. Subclasses supply buildSingleTreeFromArff, and makeTree wraps it with
 * optional NA handling. Every forest-growing method runs its trees through parallelIterWithRnd,
 * which gives each worker thread its own generator drawn from one shared mother generator. Tree i
 * writes only into slot or column i of per-tree arrays, or into its thread's own table. Out-of-bag
 * methods collect a per-sample, per-tree grid of votes plus flags, which VotesArr reduces to
 * estimates and errors.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.Bootstrap

abstract class DecForestBuilder(allowingNa:Boolean){
  import DecTree.Node
  
  /**
   * Values of 1 or more are taken as an absolute leaf population, rounded; values below 1 are a
   * fraction of the rows, e.g. 0.05 with 200 rows gives 10. mp must be positive, so zero also
   * fails the require.
   */
  private def determineMaxPop(arff:Arff, mp:Double):Int = {
    require(mp > 0.0, "negative mp")
    
    if (mp >= 1.0){
      mp.round.toInt
    } else {
      (arff.dataSize * mp).round.toInt
    }
  }
  
  /**
   * dim leaves out the last attribute, the target. ns 0 picks a default: every attribute for
   * regression, the rounded square root for classification (17 attributes, dim 16, gives 4). A
   * fraction is scaled and clamped to 1..dim (0.3 of 16 is 4.8, giving 5). A value of 1 or more is
   * rounded and capped at dim. Negative ns throws.
   */
  private def determineNumSel(arff:Arff, ns:Double):Int = {
    val dim = arff.attrsSize - 1
    
    if (ns == 0.0){
      if (arff.isRegression){
        dim
      } else {
        math.sqrt(dim).round.toInt
      }
    } else if (ns > 0.0 && ns < 1.0){
      math.min(math.max((dim * ns).round.toInt, 1), dim)
    } else if (ns >= 1.0){
      math.min(ns.round.toInt, dim)
    } else {
      throw new IllegalArgumentException("invalid ns")
    }
  }
  
  /**
   * Grows one tree from the rows whose indices are in popStart, which may repeat under bootstrap
   * sampling. numSelAttr and maxPopInLeaf arrive already resolved to counts by determineNumSel and
   * determineMaxPop.
   */
  def buildSingleTreeFromArff(arff:Arff, popStart:Array[Int], numSelAttr:Int, maxPopInLeaf:Int, rnd:RngBase):Node
  
  private def makeTree(arff:Arff, popStart:Array[Int], numSelAttr:Int, maxPopInLeaf:Int, rnd:RngBase):Node = {
    // With NA allowed, the tree is grown on arff.replaceNaN and the finished node is then
    // converted by allowNa; otherwise arff is passed through unchanged.
    if (allowingNa){
      buildSingleTreeFromArff(arff.replaceNaN, popStart, numSelAttr, maxPopInLeaf, rnd).allowNa
    } else {
      buildSingleTreeFromArff(arff, popStart, numSelAttr, maxPopInLeaf, rnd)
    }
  }
  
  /**
   * Resolves both size parameters once, then fills trees(i) from the parallel loop. With bootstrap
   * each tree gets indices drawn by Bootstrap; without it every tree sees all rows 0 until
   * dataSize and trees differ only through rnd. Progress is printed only from thread 0 when
   * verbose is set.
   */
  final def build(arff:Arff, useBootstrap:Boolean, numTrees:Int, numSelGiven:Double, maxPop:Double,
      numThr:Int = Util.numProcessors):DecForest = {
    val maxPopInt = determineMaxPop(arff, maxPop)
    val numSel    = determineNumSel(arff, numSelGiven)
    val trees     = Array.ofDim[Node](numTrees)
      
    if (useBootstrap){
      val bootstrap = new Bootstrap(arff.dataSize)
      parallelIterWithRnd(numTrees, numThr){(i, thr, rnd) =>
        if (verbose && thr == 0) print("\r%s/%s".format(i + 1, numTrees))
        trees(i) = makeTree(arff, bootstrap.getNextIdx(rnd), numSel, maxPopInt, rnd)
      }
    } else {
      parallelIterWithRnd(numTrees, numThr){(i, thr, rnd) =>
        if (verbose && thr == 0) print("\r%s/%s".format(i + 1, numTrees))
        trees(i) = makeTree(arff, Array.range(0, arff.dataSize), numSel, maxPopInt, rnd)
      }
    }
      
    if (arff.isRegression){
      new DecForestForRegression(trees)
    } else {
      // Classification requires a nominal last attribute; its cases become the forest's labels,
      // and any other attribute type throws IllegalArgumentException.
      val cases = arff.attrs.last match {
        case AttrNominal(_, _cases) => _cases
        case _ => throw new IllegalArgumentException("not nominal attr")
      }
      
      new DecForestForClassification(trees, cases)
    }
  }
  
  /**
   * votesOfOob(s)(t) holds tree t's estimate for sample s and counts only where votedOfOob(s)(t)
   * is true, which is set when s was out of bag for t; other cells stay 0.
   */
  private case class VotesArr(votesOfOob:Array[Array[Float]], votedOfOob:Array[Array[Boolean]]){
    /**
     * Regression averages the flagged votes; with none flagged, acc is 0 and 0f/0 yields NaN.
     * Classification tallies votes per label index and keeps the first maximum, since only a
     * strictly larger count replaces it: bins [3,3,1] give label 0, and no votes also give 0.
     */
    private def votes2value(arff:Arff, values:Array[Float], isValid:Array[Boolean]):Float = {
      if (arff.isRegression){
        var sum = 0f
        var acc = 0
        (0 until values.size).foreach{i => 
          if (isValid(i)){
            sum += values(i)
            acc += 1
          }
        }
        sum / acc
      } else {
        val numLabel = arff.attrs.last.binSize
        val bins = Array.ofDim[Int](numLabel)
        (0 until values.size).foreach{i => 
          if (isValid(i)) bins(values(i).toInt) += 1
        }
        
        var maxLabel = 0
        var maxVote  = bins(0)
        (1 until numLabel).foreach{i =>
          val n = bins(i)
          if (n > maxVote){
            maxVote = n
            maxLabel = i
          }
        }
        maxLabel.toFloat
      }
    }
      
    /**
     * Regression returns the root mean squared error over all rows, summed in Float.
     * Classification returns the misclassified fraction, e.g. 3 wrong of 50 rows gives 0.06.
     */
    def calcErr(arff:Arff):Double = {
      val numPop = arff.dataSize
      
      if (arff.isRegression){
        val acc = (0 until numPop).foldLeft(0.0f){(acc, i) =>
          val diff = votes2value(arff, votesOfOob(i), votedOfOob(i)) - arff.valLines(i).last
          acc + (diff * diff)
        }
        math.sqrt(acc / numPop)
      } else {
        (0 until numPop).count{i =>
          votes2value(arff, votesOfOob(i), votedOfOob(i)) != arff.valLines(i).last
        }.toDouble / numPop
      }
    }
      
    /**
     * Rows of the matrix are estimated labels and columns actual labels, both rounded from the
     * stored Float values to indices.
     */
    def makeConfusionMatrix(arff:Arff):ConfusionMatrix = {
      require(! arff.isRegression, "regression ARFF is not supported")
      
      val numLabel = arff.attrs.last.binSize
      val matrix = Array.ofDim[Int](numLabel, numLabel)
      
      val elems = arff.valLines.zipWithIndex.map{case (valLine, i) =>
        val actual    = valLine.last.round
        val estimated = votes2value(arff, votesOfOob(i), votedOfOob(i)).round
          
        matrix(estimated)(actual) += 1
          
        ConfusionMatrixResultElem(i, actual, estimated)
      }
        
      ConfusionMatrix(matrix, arff.attrs.last.asInstanceOf[AttrNominal].cases, 1, elems)
    }
  }
  
  /**
   * Each tree draws a bag and an out-of-bag index set, is grown on the bag, and then predicts only
   * its out-of-bag rows, filling column i of the grids.
   */
  private def calcVotesArr(arff:Arff, numTrees:Int, numSelGiven:Double, maxPop:Double, numThr:Int):VotesArr = {
    val maxPopInt = determineMaxPop(arff, maxPop)
    val numSel    = determineNumSel(arff, numSelGiven)
    require(numSel >= 1 && maxPopInt >= 1, "invalid arg")
    
    val votesOfOob = Array.ofDim[Float](arff.dataSize, numTrees)
    val votedOfOob = Array.ofDim[Boolean](arff.dataSize, numTrees)
    val bootstrap = new Bootstrap(arff.dataSize)
    
    parallelIterWithRnd(numTrees, numThr){(i, thr, rnd) => 
      val (bagPop, oobPop) = bootstrap.getNextIdxCombination(rnd)
      val tree = makeTree(arff, bagPop, numSel, maxPopInt, rnd)
    
      oobPop.foreach{oobIdx =>
        val votesArr = votesOfOob(oobIdx)
        val votedArr = votedOfOob(oobIdx)
        
        votesArr(i) = tree.estimate(arff.valLines(oobIdx))
        votedArr(i) = true
      }
    }
    
    new VotesArr(votesOfOob, votedOfOob)
  }
  
  final def estimateErr(arff:Arff, numTrees:Int, numSelGiven:Double, maxPop:Double, numThr:Int = Util.numProcessors):Double = {
    calcVotesArr(arff, numTrees, numSelGiven, maxPop, numThr).calcErr(arff)
  }
  
  final def estimateConfusionMatrix(
      arff:Arff,
      numTrees:Int,
      numSelGiven:Double,
      maxPop:Double,
      numThr:Int = Util.numProcessors
      ):ConfusionMatrix = {
    calcVotesArr(arff, numTrees, numSelGiven, maxPop, numThr).makeConfusionMatrix(arff)
  }
  
  // importance of each attribute as the rise of the out-of-bag error after shuffling that attribute
  final def calcFeatureImportance2(arff:Arff, numTrees:Int, numSelGiven:Double, maxPop:Double, numThr:Int = Util.numProcessors):FeatureImportance = {
    val maxPopInt = determineMaxPop(arff, maxPop)
    val numSel    = determineNumSel(arff, numSelGiven)
    require(numSel >= 1 && maxPopInt >= 1, "invalid arg")
    
    val votesOfOob = Array.ofDim[Float](arff.dataSize, numTrees)
    val votedOfOob = Array.ofDim[Boolean](arff.dataSize, numTrees)
    // One vote grid and flag grid per non-target attribute, indexed [attribute][sample][tree].
    val votesOfOobPermuted = Array.ofDim[Float](arff.attrsSize - 1, arff.dataSize, numTrees)
    val votedOfOobPermuted = Array.ofDim[Boolean](arff.attrsSize - 1, arff.dataSize, numTrees)
    val bootstrap = new Bootstrap(arff.dataSize)
    
    parallelIterWithRnd(numTrees, numThr){(i, _, rnd) => 
      val (bagPop, oobPop) = bootstrap.getNextIdxCombination(rnd)
      val tree = makeTree(arff, bagPop, numSel, maxPopInt, rnd)
      
      oobPop.foreach{oobIdx =>
        val votesArr = votesOfOob(oobIdx)
        val votedArr = votedOfOob(oobIdx)
        
        votesArr(i) = tree.estimate(arff.valLines(oobIdx))
        votedArr(i) = true
      }
      
      // oobArff keeps the order of oobPop, so its row k belongs to sample oobPop(k), which the
      // inner loop relies on.
      val oobArff = arff.samplingByIndex(oobPop)
      
      for (j <- 0 until arff.attrsSize - 1){
        // Attribute j is shuffled within this tree's out-of-bag rows only, with this thread's rnd,
        // so each tree and attribute gets its own permutation.
        val permutedArff = oobArff.shuffleSpecifiedDim(j, rnd)
        val votesOfOobPermuted_j = votesOfOobPermuted(j)
        val votedOfOobPermuted_j = votedOfOobPermuted(j)
        
        for (k <- 0 until permutedArff.dataSize){
          val oobIdx = oobPop(k)
          votesOfOobPermuted_j(oobIdx)(i) = tree.estimate(permutedArff.valLines(k))
          votedOfOobPermuted_j(oobIdx)(i) = true
        }
      }
    }
    
    val nonPermutedErr = new VotesArr(votesOfOob, votedOfOob).calcErr(arff)
    // Importance of attribute j is the permuted error minus the unpermuted error; a larger
    // positive value means shuffling j hurt the forest more.
    val deltaErr = (votesOfOobPermuted zip votedOfOobPermuted).map{case (votes, voted) =>
      (new VotesArr(votes, voted).calcErr(arff) - nonPermutedErr)}
      
    FeatureImportance(deltaErr)
  }
  
  // importance of each attribute as the mean drop of correct out-of-bag votes per tree after shuffling that attribute
  final def calcFeatureImportance(arff:Arff, numTrees:Int, numSelGiven:Double, maxPop:Double, numThr:Int = Util.numProcessors):FeatureImportance = {
    val maxPopInt = determineMaxPop(arff, maxPop)
    val numSel    = determineNumSel(arff, numSelGiven)
    require(numSel >= 1 && maxPopInt >= 1, "invalid arg")
    require(! arff.isRegression, "regression is not supported")
    
    // One row per tree of drop ratios, one column per non-target attribute.
    val deltaRatios = Array.ofDim[Double](numTrees, arff.attrsSize - 1)
    val bootstrap = new Bootstrap(arff.dataSize)
    
    def countCorrectVote(tree:DecTree.Node, testSet:Arff):Int = {
      testSet.valLines.count {vl => tree.estimate(vl) == vl.last}
    }
    
    parallelIterWithRnd(numTrees, numThr){(i, _, rnd) =>
      val (bagPop, oobPop) = bootstrap.getNextIdxCombination(rnd)
      val tree = makeTree(arff, bagPop, numSel, maxPopInt, rnd)
      
      // A tree with no out-of-bag rows leaves its row at zero, but it still counts in the numTrees
      // divisor of the mean.
      if (! oobPop.isEmpty){
        val oobSize      = oobPop.size
        val oobArff      = arff.samplingByIndex(oobPop)
        val oobVote      = countCorrectVote(tree, oobArff)
        val deltaRatiosForTree = deltaRatios(i)

        (0 until arff.attrsSize - 1).foreach{j =>
          // Drop in correct votes over the out-of-bag size: 30 correct of 40, falling to 22 after
          // the shuffle, gives (30 - 22) / 40 = 0.2.
          val dRatio = (oobVote - countCorrectVote(tree, oobArff.shuffleSpecifiedDim(j, rnd)).toDouble) / oobSize
          deltaRatiosForTree(j) = dRatio
        }
      }
    }
    
    val means = for (i <- 0 until arff.attrsSize - 1) yield (0 until numTrees).foldLeft(0.0){(acc, j) => acc + deltaRatios(j)(i)} / numTrees
    FeatureImportance(means.toArray)
  }
  
  // counts how often two attributes are tested one right after the other along the decision paths
  final def calcFeatureInteraction(arff:Arff, numTrees:Int, numSelGiven:Double, maxPop:Double, numThr:Int = Util.numProcessors):DistMat = {
    val maxPopInt = determineMaxPop(arff, maxPop)
    val numSel    = determineNumSel(arff, numSelGiven)
    
    // Each worker thread accumulates into its own table and counter, indexed by thr, and they are
    // merged after the loop.
    val tblForThrs = Array.ofDim[Float](numThr, arff.attrsSize - 1, arff.attrsSize - 1)
    val accForThrs = Array.ofDim[Float](numThr)
    val bootstrap  = new Bootstrap(arff.dataSize)
    
    parallelIterWithRnd(numTrees, numThr){(_, thr, rnd) =>
      val (bagPop, oobPop) = bootstrap.getNextIdxCombination(rnd)
      val tree = makeTree(arff, bagPop, numSel, maxPopInt, rnd)
      val tbl  = tblForThrs(thr)
      var acc  = 0
      
      oobPop.foreach{oobIdx =>
        val signal  = arff.valLines(oobIdx)
        // climbWithCallback visits the nodes on the sample's path; the attrIdx of each Branch is
        // collected in visiting order.
        val usedFts = Util.accArr[Int]{buf => tree.climbWithCallback(signal)((node, _) => node match {
          case branch:DecTree.Branch => buf += branch.attrIdx
          case _ => ()
        })}
        
        // Each consecutive pair on the path is counted in both directions and adds 2 to acc. Path
        // [3,1,3] adds 2 to tbl(1)(3) and to tbl(3)(1), and 4 to acc.
        if (usedFts.size >= 2){
          var preFt = usedFts(0)
          usedFts.drop(1).foreach{ft =>
            tbl(ft)(preFt) += 1f
            tbl(preFt)(ft) += 1f
            acc += 2
            preFt = ft
          }
        }
      }
      
      accForThrs(thr) += acc
    }
    
    // Sums the per-thread tables into one, then divides by the total number of increments made by
    // all threads.
    val tbl = Array.ofDim[Float](arff.attrsSize - 1, arff.attrsSize - 1)
    tblForThrs.foreach{curTbl =>
      for (j <- 0 until arff.attrsSize - 1){
        val curTblJ = curTbl(j)
        val tblJ    = tbl(j)
        
        for (k <- 0 until arff.attrsSize - 1){
          tblJ(k) += curTblJ(k)
        }
      }
    }
    DistMat(tbl).divideBy(accForThrs.sum)
  }
  
  final def calcSampleDistMat(arff:Arff, bootstrap:Boolean, numTrees:Int, numSel:Int, maxPop:Double, isSingleClass:Boolean, proxMeasure:Symbol, numThr:Int = Util.numProcessors):DistMat = {
    // Any symbol other than the three listed raises a MatchError.
    proxMeasure match {
      case 'normal  => calcSampleDistMatNormal(arff, bootstrap, numTrees, numSel, maxPop, isSingleClass, numThr)
      case 'bincode => calcSampleDistMatViaBinCode(arff, bootstrap, numTrees, numSel, maxPop, isSingleClass, numThr)
      case 'hop     => calcSampleDistMatViaHop(arff, bootstrap, numTrees, numSel, maxPop, isSingleClass, numThr)
    }
  }
  
  private def calcSampleDistMatNormal(arff:Arff, bootstrap:Boolean, numTrees:Int, numSel:Int, maxPop:Double, isSingleClass:Boolean, numThr:Int):DistMat = {
    // numSel goes in as numSelGiven, so 0 selects the default and 1 or more is a count.
    val df = build(arff, bootstrap, numTrees, numSel, maxPop)
    // With isSingleClass only the first dataSize / 2 rows (rounded down) enter the matrix.
    val dimMat = if (isSingleClass) arff.dataSize / 2 else arff.dataSize
    val distMat = Array.ofDim[Float](dimMat, dimMat)
    
    // Proximity is the fraction of trees in which both samples reach an equal leaf; the diagonal
    // stays 0.
    def calcSameLeafTimes(ls1:Array[DecTree.LeafBase], ls2:Array[DecTree.LeafBase]):Int = {
      (ls1 zip ls2).count{ab => ab._1 equals ab._2}
    }
    
    val idx2leafs = (0 until dimMat).map{i => df.getLeaves(arff(i))}
    
    (0 until dimMat).par.foreach{i =>
      val idx2leafs_i = idx2leafs(i)
      val distMat_i   = distMat(i)
      
      // Row i's task writes the lower-triangle cell and its mirror; no other row's task writes
      // either cell.
      for (j <- 0 until dimMat if j < i){
        val prox = calcSameLeafTimes(idx2leafs_i, idx2leafs(j)).toFloat / numTrees
        distMat_i(j) = prox
        distMat(j)(i) = prox
      }
    }
    
    DistMat(distMat)
  }
  
  private def calcSampleDistMatViaBinCode(arff:Arff, bootstrap:Boolean, numTrees:Int, numSel:Int, maxPop:Double, isSingleClass:Boolean, numThr:Int):DistMat = {
    val df     = build(arff, bootstrap, numTrees, numSel, maxPop)
    val dimMat = if (isSingleClass) arff.dataSize / 2 else arff.dataSize
    val distMat = Array.ofDim[Float](dimMat, dimMat)
    val tbl    = df.getBinCodeTables(arff)
    
    // Mean absolute difference of the two bin-code rows; proximity is 1 minus it, so [1,0] against
    // [0,0] gives 0.5 and 0.5.
    def calcDist(v1:Array[Double], v2:Array[Double]):Double = {
      var acc = 0.0
      for (i <- 0 until v1.size){
        val dist = (v1(i) - v2(i)).abs
        acc += dist
      }
      acc / v1.size
    }
    
    (0 until dimMat).par.foreach{i =>
      val tbl_i = tbl(i)
      val distMat_i = distMat(i)
      
      for (j <- 0 until i){
        val dist = 1f - calcDist(tbl_i, tbl(j)).toFloat
        distMat_i(j) = dist
        distMat(j)(i) = dist
      }
    }
    
    DistMat(distMat)
  }
  
  private def calcSampleDistMatViaHop(arff:Arff, bootstrap:Boolean, numTrees:Int, numSel:Int, maxPop:Double, isSingleClass:Boolean, numThr:Int):DistMat = {
    val df     = build(arff, bootstrap, numTrees, numSel, maxPop)
    val dimMat = if (isSingleClass) arff.dataSize / 2 else arff.dataSize
    val distMat = Array.ofDim[Float](dimMat, dimMat)
    
    val idx2codes = (0 until dimMat).par.map{i => df.getLRCodes(arff(i))}.toArray
    var maxHops = 0f
    
    // number of steps between two leaves: up to the deepest common node and down again
    def calcHop(a:Array[Boolean], b:Array[Boolean]):Int = {
      // same is the length of the shared prefix. For [T,F,T] and [T,T] it is 1, giving 3 + 2 - 2 =
      // 3 hops.
      val same = (a zip b).takeWhile{ab => ab._1 == ab._2}.size
      
      (a.size + b.size) - (2 * same)
    }
    
    // Hops averaged over the trees, one code per tree.
    def calcHops(as:Array[Array[Boolean]], bs:Array[Array[Boolean]]):Double = {
      (as zip bs).foldLeft(0){case (acc, (a, b)) => acc + calcHop(a, b)}.toDouble / as.size
    }
    
    (0 until dimMat).par.foreach{i =>
      val idx2codes_i = idx2codes(i)
      val distMat_i = distMat(i)
      
      for (j <- 0 until i){
        val hops = calcHops(idx2codes_i, idx2codes(j)).toFloat
        // maxHops is shared by the parallel rows
        if (hops > maxHops) synchronized{ if (hops > maxHops) maxHops = hops }
        distMat_i(j) = hops
      }
    }
    
    (0 until dimMat).par.foreach{i =>
      val distMat_i = distMat(i)
      
      for (j <- 0 until i){
        val hops = distMat_i(j)
        val prox = (maxHops - hops) / maxHops
        
        distMat_i(j) = prox
        distMat(j)(i) = prox
      }
    }
    
    DistMat(distMat)
  }
  
  /**
   * When true, build prints tree progress from thread 0.
   */
  final var verbose:Boolean = false
  
  private val rndMother = RngBase()
  /**
   * The generators are created while holding the builder's lock, so concurrent calls on one
   * builder do not draw from rndMother at once. Thread thr reuses bases(thr) for every tree it
   * handles.
   */
  private def parallelIterWithRnd(numTrees:Int, numThr:Int)(proc:(Int, Int, RngBase)=>Unit){
    val bases = synchronized{
      Array.fill(numThr){rndMother.create()}
    }
    
    Util.parallelIter(numTrees, numThr){(i, thr) =>
      proc(i, thr, bases(thr))
    }
  }
}
