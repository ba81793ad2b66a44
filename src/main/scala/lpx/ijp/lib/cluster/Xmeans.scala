/*
 * Clusters the rows of data by starting from a k-means run with nClusterInit clusters, then
 * repeatedly trying to split each cluster in two with 2-means. A split is kept when a BIC-style
 * score of the two children beats the parent's score, or whenever forceSplit is set, for any
 * cluster with at least two samples. Each pass rebuilds labels and centroids so that split
 * children take adjacent labels and later clusters shift up by one. Passes repeat until none
 * splits or the count reaches the limit from Kmeans.calcK. calcLikelihood gives the log-likelihood
 * term for both scores, using nDim and the cached log of 2π.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.rng.RngBase

/**
 * X-means clustering.
 * class Xmeans constructor
 * @param data original data, each row corresponds to each sample
 * @param nDim dimension number
 * @param rnd random number generator
 */
class Xmeans (data   : Array[Array[Float]],
              nDim   : Int,
              rnd    : RngBase = RngBase()) {

  private val log2pi : Float = math.log(2.0*math.Pi).toFloat
  private val nSample : Int = data.length//rows

  /**
   * The auxiliary constructors take the dimension from the first row, so data must hold at least
   * one row.
   */
  def this(data : Array[Array[Float]],rnd : RngBase) = this(data,data(0).length,rnd)

  def this(data : Array[Array[Float]]) = this(data,data(0).length, RngBase())

  /**
   * execute X-means clustering.
   * @param nClusterInit initial cluster number
   * @param kGiven upper limit of cluster number
   * @param forceSplit enforcedly split
   * @return cluster label, centroids of clusters, and a third value that is always 0
   */
  def proc(nClusterInit : Int, kGiven : Double, forceSplit : Boolean = false)
  : (Array[Int],Array[Array[Float]],Float) = {

    val nMaxCluster : Int = Kmeans.calcK(kGiven, data)
    val newLabel : Array[Int] = Array.ofDim[Int](nSample)
    val (oldLabel,oCentroid,_) : (Array[Int],Array[Array[Float]],Float) =
      Kmeans.proc(data, nClusterInit, nDim, rnd)
    var oldCentroid : Array[Array[Float]] = oCentroid
    var nNewCluster : Int = 0
    var nOldCluster : Int = nClusterInit
    // If the initial count already meets the limit, the plain k-means result is returned without
    // any split attempt.
    if (nOldCluster >= nMaxCluster) return (oldLabel, oldCentroid, 0.0f)

    do {
      // newLabel starts each pass as a copy of the pass's labels, and splits rewrite it in place.
      oldLabel.copyToArray(newLabel)
      var newCentroid : Array[Array[Float]] = Array.ofDim[Float](nOldCluster, nDim)
      for (i <- 0 until nOldCluster) oldCentroid(i).copyToArray(newCentroid(i))
      nNewCluster = nOldCluster
      // nextLabel is where cluster n now sits in newLabel, because earlier splits in this pass
      // shift labels: a kept cluster advances it by 1, a split by 2.
      var nextLabel : Int = 0
      for (n <- 0 until nOldCluster) {
        //parent stats
        val oldCentroidN : Array[Float] = oldCentroid(n)
        var nParentSample = 0
        var parentVar : Float = 0.0f
        // The parent variance is the summed squared distance over all dimensions to the centroid,
        // divided by n-1 below.
        for (i <- 0 until nSample) if (oldLabel(i) == n) {
          nParentSample += 1
          val dataI = data(i)
          for (j <- 0 until nDim) {
            val d : Float = dataI(j) - oldCentroidN(j)
            parentVar += d * d
          }
        }
        // Clusters with fewer than two samples are never split.
        if(nParentSample >= 2) {
          parentVar /= (nParentSample - 1.0f)
          val parentBic : Double =
            calcLikelihood(nParentSample,1,parentVar) - (nDim + 1) / 2.0f * math.log(nParentSample)
          val parentData : Array[Array[Float]] =
            Array.ofDim[Float](nParentSample, nDim)//copy parent data
          var counter = 0
          for (i <- 0 until nSample) if (oldLabel(i) == n) {
            val parentDataCounter : Array[Float] = parentData(counter)
            val dataI : Array[Float] = data(i)
            dataI.copyToArray(parentDataCounter)
            counter += 1
          }
          //2-means clustering
          val (childLabel : Array[Int], childCentroid : Array[Array[Float]], _) =
            // childLabel indexes parentData, which holds the cluster's samples in ascending sample
            // order.
            Kmeans.proc(parentData,2.0,nDim,rnd)
          //children stats
          var nChildASample = 0
          var childAVar : Float = 0.0f
          var childBVar : Float = 0.0f
          for (i <- 0 until nParentSample) {
            val parentDataI : Array[Float] = parentData(i)
            childLabel(i) match {
              case 0 =>
                nChildASample += 1
                val childCentroidA : Array[Float] = childCentroid(0)
                for (j <- 0 until nDim) {
                  val d : Float = parentDataI(j) - childCentroidA(j)
                  childAVar += d * d
                }
              case _ =>
                val childCentroidB : Array[Float] = childCentroid(1)
                for (j <- 0 until nDim) {
                  val d : Float = parentDataI(j) - childCentroidB(j)
                  childBVar += d * d
                }
            }
          }
          val nChildBSample : Int = nParentSample - nChildASample
          childAVar /= (nChildASample - 1.0f)
          childBVar /= (nChildBSample - 1.0f)
          val childBic : Double =
            calcLikelihood(nChildASample,2,childAVar) +
              calcLikelihood(nChildBSample,2,childBVar) -
              (1 + 2 * nDim + 2) / 2.0f * math.log(nParentSample)
          // Ties keep the parent, since a split needs a strictly greater child score.
          if (!forceSplit && !(childBic > parentBic)) nextLabel += 1
          else {
            var counter1 = 0
            // This scan meets the cluster's samples in the same order they were copied into
            // parentData. For example, with nextLabel=2, samples labelled 2 become 2 or 3 by
            // child, and a sample labelled 5 becomes 6.
            for (i <- 0 until nSample)
              if (newLabel(i) == nextLabel) {
                newLabel(i) = nextLabel + childLabel(counter1)
                counter1 += 1
              } else if(newLabel(i) > nextLabel) newLabel(i) += 1
            val tmpCentroid : Array[Array[Float]] = Array.ofDim[Float](nNewCluster,nDim)
            for (i <- 0 until nNewCluster) newCentroid(i).copyToArray(tmpCentroid(i))
            // The centroid array grows by one: entries before nextLabel are kept, the children
            // fill nextLabel and nextLabel+1, and the rest shift up by one.
            newCentroid = Array.ofDim[Float](nNewCluster + 1,nDim)
            for (i <- 0 until nNewCluster + 1) {
              if ( i < nextLabel) tmpCentroid(i).copyToArray(newCentroid(i))
              else if ( i == nextLabel ) childCentroid(0).copyToArray(newCentroid(i))
              else if ( i == nextLabel + 1 ) childCentroid(1).copyToArray(newCentroid(i))
              else tmpCentroid(i-1).copyToArray(newCentroid(i))
            }
            nNewCluster += 1
            nextLabel += 2
            // Reaching the limit ends the pass at once, and the remaining clusters are not
            // examined.
            if (nNewCluster >= nMaxCluster)
              return (newLabel, newCentroid, 0.0f)
          }
        } else nextLabel += 1
      }
      // Otherwise the new labels and centroids become the parents for the next pass.
      if (nNewCluster >= nMaxCluster || nNewCluster == nOldCluster)
        return(newLabel, newCentroid, 0.0f)
      nOldCluster = nNewCluster
      oldCentroid = Array.ofDim[Float](nOldCluster,nDim)
      for (i <- 0 until nOldCluster) newCentroid(i).copyToArray(oldCentroid(i))
      newLabel.copyToArray(oldLabel)
    } while (true)
    null
  }

  /**
   * Computes -n/2·log2π - n·nDim/2·log(vari) - (n-k)/2 + n·log n, where n is samples and k is
   * clusters.
   */
  private def calcLikelihood(samples : Int, clusters : Int, vari : Float) : Double =
    -(log2pi * samples / 2.0f) - samples * nDim /2.0f * math.log(vari) -
      (samples - clusters) / 2.0f + samples * math.log(samples)
}
