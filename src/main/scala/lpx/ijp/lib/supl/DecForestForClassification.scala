package lpx.ijp.lib.supl

import lpx.ijp.lib.rng.RngBase

import DecTree._

/** contains decision trees and perform voting for classification.
 * <p>
 * Voting is done based on class probabilities of leaf nodes.
 * (means this can also be regarded as average of multiple decision trees).
 * <p>
 * @constructor create a forest with given parameters.
 * @param trees array of decision tree nodes (one node represents one tree).
 * @param cases array of class labels.
 */
class DecForestForClassification(trees:Array[Node],val cases:Array[String]) extends DecForest(trees) with EstimatorProb {

  val numLabel:Int = cases.length
  
  /**
   * DecForestLoader reads this header back by splitting on spaces and '/'. Labels must contain
   * neither, or they will not load as the same list.
   */
  val headerForSave = "classification %s".format(cases.mkString("/"))
  
  /** Estimated class for the given vector. (hard voting)
   */
  def estimateToStr(vector: Array[Float]): String = cases(estimate(vector).toInt)
  
  /** class frequency and class probability for each class.
   * <p>
   * The length of returned array equals to the number of classes.
   * In other words, the length equals to the length of class label (or class index) of training data.
   * <p>
   * If k'th (0-origin) value of the returned array is 7.0, it means k'th class was chosen
   * seven times with the input vector. (hard voting)
   */
  def estimateClassProbRaw(vector: Array[Float]): Array[Float] = {
    estimateClassProbRawFromLimitedTrees(vector,trees.length)
  }
  
  /**
   * Only the first nTree trees vote, and an nTree above trees.length throws. The sums are not
   * normalized.
   */
  def estimateClassProbRawFromLimitedTrees(vector: Array[Float],nTree:Int): Array[Float] = {
    val votes:Array[Float] = Array.ofDim(numLabel)
    
    for(i <- 0 until nTree){
      trees(i).climb(vector).addProbTo(votes)
    }
    
    votes
  }
  
  /** estimate the label by voting of trees picked at random (with replacement).
   * <p>
   * The number of picks is the number of trees multiplied by factor (at least one).
   */
  def estimateByBootstrap(vector: Array[Float],factor:Double): Float = {
    val rnd = RngBase()
    val votes:Array[Float] = Array.ofDim(numLabel)
    // At least one tree is always picked. For example, 10 trees with factor 0.04 gives round(0.4)
    // = 0 picks, which is raised to 1.
    for(i <- 0 until ((trees.length * factor).round.toInt max 1)){
      rnd.pickOne(trees).climb(vector).addProbTo(votes)
    }
    probs2label(votes)
  }
  
  def mapTrees(cb:Node=>Node):DecForestForClassification = new DecForestForClassification(trees.map(cb),cases)
  
  /**
   * The return inside the closure ends this method at the first leaf visited, so only that leaf's
   * kind decides the result. Any other node type there throws MatchError.
   */
  def isHistLeaf:Boolean = {
    trees(0).iterLeaf(_ match{
      case l:Leaf => return false
      case l:LeafForHist => return true
    })
    throw new IllegalArgumentException("can't happen")
  }
  
  def combine(that:DecForest):DecForest = {
    // The result keeps this forest's labels without checking the other forest's labels, so both
    // must share the same class order.
    new DecForestForClassification(this.trees ++ that.trees,this.cases)
  }
}
