package lpx.ijp.lib.supl

import lpx.ijp.lib.rng.RngBase

/**
 * Multi-Layered Perceptron trained by Back-Propagation
 * 
 * @param nodeInLayers node numbers in layers. nodeInLayers[0] is node number of
 * input layer and nodeInLayers[length-1] is node number of output layer.
 * intermediate layers are in-between, so length of nodeInLayers must be >= 3
 * 
 * @param rnd Random is used for generating init values of w (0.0 - 1.0)
 */
class MlpBpNetwork(nodeInLayers: Array[Int],
                   rnd: RngBase = RngBase())
{
  // At least one hidden layer is required, because backwardPropUsingBuf walks every layer pair.
  require(nodeInLayers.length >= 3, "nodeInLayers.size must be >= 3")
  
  private  val numLayers     = nodeInLayers.length  // number of all layers (include in and out)
  val numNodesInput = nodeInLayers(0)      // number of nodes in input layer
  val numNodesOutput= nodeInLayers.last    // number of nodes in output layer
  val inputBuf      = Array.ofDim[Float](numNodesInput)   // buffer for input array
  val outputBuf     = Array.ofDim[Float](numNodesOutput)  // buffer for output array
  private  val numNodes      = nodeInLayers.sum                    // number of nodes in all layers
  
  // number of links in all adjacent layer
  private val numLinks = (0 until numLayers - 1)
                         .foldLeft(0) { (acc, i) => 
                           acc + nodeInLayers(i) * nodeInLayers(i+1)
                         }
  
  /**
   * All layers' outputs sit in one array, input layer first. bias and dBias share this indexing,
   * and input-node entries are never used.
   */
  private val out     = Array.ofDim[Float](numNodes)  // temporary value of output for each node
  private val tOut    = Array.ofDim[Float](numNodes)
  private val bias    = Array.ofDim[Float](numNodes)
  private val dBias   = Array.ofDim[Float](numNodes)
  /**
   * Weights are grouped by destination node, so index = layer base + to * nodesInSourceLayer +
   * from.
   */
  private val weight  = Array.fill(numLinks){rnd.nextFloat}
  private val dWeight = Array.ofDim[Float](numLinks)
  
  /**
   * ETA scales each new step and ALPHA carries over a fraction of the previous step as momentum.
   */
  private val ETA   = 0.75f
  private val ALPHA = 0.8f
  
  /**
   * The logistic output is always in (0,1), so regression targets outside it can't be reached.
   */
  private def tFunc(x: Float) = (1.0 / (1.0 + math.exp(-x))).toFloat
  
  /**
   * Learn using "back propagation"
   */
  def learn(in: Array[Float], teach: Array[Float]) {
    // copyToArray copies at most inputBuf.length values. A shorter input leaves stale values from
    // the previous call in the remaining slots.
    in.copyToArray(inputBuf)
    forwardPropUsingBuf()
    backwardProp(teach);
  }
  
  def errorSqSum(in: Array[Float], answer: Array[Float]): Float = {
    in.copyToArray(inputBuf)
    forwardPropUsingBuf()
    var res = 0f
    var i = 0
    while (i < answer.length) {
      val diff = outputBuf(i) - answer(i)
      res += diff * diff
      i += 1
    }
    res
  }
  
  def use(in: Array[Float]): Array[Float] = {
    // A fresh array is returned because outputBuf is overwritten by every later call.
    use(in, Array.ofDim[Float](numNodesOutput))
  }
  
  def use(in: Array[Float], out: Array[Float]): Array[Float] = {
    in.copyToArray(inputBuf)
    forwardPropUsingBuf()
    outputBuf.copyToArray(out)
    out
  }
  
  private def backwardProp(teach: Array[Float]) {
    // From here on, outputBuf holds the target rather than the network output.
    teach.copyToArray(outputBuf)
    backwardPropUsingBuf()
  }
  
  private def forwardPropUsingBuf() {
    inputBuf.copyToArray(out)
    var iNodeH, iLink = 0
    var iNodeL = numNodesInput
    var lev = 0
    while (lev < numLayers - 1) {
      var to = 0
      while (to < nodeInLayers(lev+1)) {
        var sum = 0f
        var from = 0
        while (from < nodeInLayers(lev)) {
          sum += out(iNodeH + from) * weight(iLink)
          iLink += 1
          from += 1
        }
        // The sum is divided by fan-in, so with 2 inputs a sum of 1.4 becomes 0.7 before bias.
        sum /= nodeInLayers(lev).toFloat  // try normalize
        out(iNodeL) = tFunc(sum + bias(iNodeL))
        iNodeL += 1
        to += 1
      }
      iNodeH += nodeInLayers(lev);  // now iNodeH point start of layer+1
      lev += 1
    }
    
    // copy node value in last layer to output buffer
    var i = 0
    while (i < numNodesOutput) {
      outputBuf(i) = out(numNodes - numNodesOutput + i)
      i += 1
    }
  }
  
  private def backwardPropUsingBuf() {
    var iNode = numNodes - 1  // decremented every time process node
    var iLink = numLinks - 1  // decremented every time process link
    out.copyToArray(tOut)
    
    // calc diff between output and teach using tOut
    var ptoL = numNodes - 1
    var src = numNodesOutput - 1
    while (src >= 0) {
      // The delta is (target - output) * the sigmoid derivative, so adding dWeight lowers the
      // error.
      tOut(ptoL) = (outputBuf(src) - tOut(ptoL)) * tOut(ptoL) * (1.0f - tOut(ptoL))
      ptoL -= 1
      src -= 1
    }
    
    // result will be stored in tOut initialized as out
    var ptoH = ptoL
    ptoL = numNodes - 1
    var lev = numLayers - 2
    while (lev >= 0) {
      val nLevH = nodeInLayers(lev)
      val nLevL = nodeInLayers(lev+1)
      
      // updating bias    
      var to = nLevL - 1
      while (to >= 0) {
        dBias(iNode) = ETA * tOut(ptoL) + ALPHA * dBias(iNode)
        bias(iNode) = bias(iNode) + dBias(iNode)
        ptoL -= 1
        iNode -= 1
        to -= 1
      }
      
      ptoL += nLevL  // now ptoL point same node in tOut as iNode
      
      // updating weight and calc delta for the layer
      var from = nLevH - 1
      while (from >= 0) {
        var sum = 0f
        var to2 = nLevL - 1
        while (to2 >= 0) {
          dWeight(iLink) = ETA * tOut(ptoH) * tOut(ptoL) + ALPHA * dWeight(iLink)
          weight(iLink) = weight(iLink) + dWeight(iLink)
          sum += tOut(ptoL) * weight(iLink)
          ptoL -= 1
          // In the 2-2-1 first layer, starting at 3 this visits link 1, then 2 and 0.
          iLink -= nLevH  // go next to (stride is nLevH)
          to2 -= 1
        }
        tOut(ptoH) = tOut(ptoH) * (1.0f - tOut(ptoH)) * sum
        ptoL += nLevL     // return original pos
        iLink += nLevH * nLevL - 1  // go next from
        ptoH -= 1
        from -= 1
      }
      
      ptoL -= nLevL      // now ptoL point first node in the layer in tOut as same as iNode
      iLink -= nLevH * (nLevL - 1) // now iLink is last of (lev-1 -> lev)
      lev -= 1
    }
  }
}
