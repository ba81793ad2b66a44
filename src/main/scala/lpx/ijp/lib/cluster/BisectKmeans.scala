package lpx.ijp.lib.cluster

import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.Util._

/**
 * Bisecting k-means: an initial 2-means split, then passes that split every cluster holding two or
 * more samples in two.
 */
class BisectKmeans(data : Array[Array[Real]], nDim : Int, rnd : RngBase) {
  /**
   * Construct BisectKmeans with default RngBase
   */
  def this(data : Array[Array[Real]]) = this(data, data(0).size, RngBase())
  /**
   * Construct BisectKmeans with non-default RngBase
   */
  def this(data : Array[Array[Real]], rnd : RngBase) = this(data, data(0).size, rnd)
  /**
   * Construct BisectKmeans with non-default nDim
   */
  def this(data : Array[Array[Real]], nDim : Int) = this(data, nDim, RngBase())

  private val nSample = data.size;

   /**
    * @param kGiven desired number of clusters
    * @return (idxs, centroids, sses)
    */
  def proc(kGiven: Double) = {
    val nMaxCluster = Kmeans.calcK(kGiven, data)
    // Shared by every pass and returned; each pass first refills it from oldLabel.
    val newLabel = new Array[Int](nSample)
    // oldLabel is overwritten at the end of each pass, so it holds the labels of the previous
    // pass.
    val (oldLabel, initialCentroid, _) = Kmeans.proc(data, 2.0, nDim, rnd)

   /**
    * @param nOldCluster number of clusters before bisection
    * @param oldCentroid \[nOldCluster\]\[nDim\]
    */
    def recurse(
      oldCentroid: Array[Array[Real]],
      nOldCluster: Int):
    // (storedIdx, storedCentroid, sse)
    (Array[Int], Array[Array[Float]], Float) = {

      // Copy oldLabel to newLabel
      for (i <- 0 until nSample) newLabel(i) = oldLabel(i)

      // Copy oldCentroid to newCentroid
      var newCentroid = Array.ofDim[Real](nOldCluster, nDim)
      for (i <- 0 until nOldCluster) {
        val oci = oldCentroid(i)
        val nci = newCentroid(i)
        for (j <- 0 until nDim) nci(j) = oci(j)
      }

      if (nOldCluster >= nMaxCluster) return (newLabel, newCentroid, 0)

      var nNewCluster = nOldCluster
      var nextLabel = 0;
      for (n <- 0 until nOldCluster) { // for each old clusters
        var nParentSample = 0;
        for (i <- 0 until nSample) // calc sample size in this cluster
          if (oldLabel(i) == n) nParentSample += 1;
        // An unsplit cluster still takes one label slot.
        if (nParentSample < 2) {
          /*
           * If a parent cluster had 0 or 1 points,
           * then there is nothing to do; skip to
           * the next parent.
           */
          nextLabel += 1
        } else {
          /* 
           * If a parent cluster had 2 or more points,
           * then cluster further using the 2-means algorithm.
           */
          val parentData = Array.ofDim[Real](nParentSample, nDim)
          var counter = 0
          for (i <- 0 until nSample) { // build data set to cluster further
            if (oldLabel(i) == n) {
              val parentDataCounter = parentData(counter)
              val dataI = data(i)
              for (j <- 0 until nDim) parentDataCounter(j) = dataI(j)
              counter += 1
            }
          }
          val (childLabel, childCentroid, _) =
            Kmeans.proc(parentData, 2.0, nDim, rnd)

          // Samples with newLabel equal to nextLabel are exactly those of old cluster n, in the
          // same index order as parentData, so counter lines up with childLabel. Higher labels
          // move up one to make room. E.g. splitting 0 of labels 0,1,2 gives 0/1, 2, 3.
          counter = 0;
          for (i <- 0 until nSample) {
            if (newLabel(i) == nextLabel) {
              newLabel(i) = nextLabel + childLabel(counter)
              counter += 1
            } else if (newLabel(i) > nextLabel) {
              newLabel(i) = newLabel(i) + 1
            }
          }

          val tmpCentroid = Array.ofDim[Real](nNewCluster, nDim)
          for (i <- 0 until nNewCluster) {
            val tci = tmpCentroid(i)
            val nci = newCentroid(i)
            for (j <- 0 until nDim) tci(j) = nci(j);
          }
          // One extra row. The two child centroids go to nextLabel and nextLabel+1, and the rows
          // after them shift down one.
          newCentroid = Array.ofDim[Real](nNewCluster + 1, nDim)
          for (i <- 0 until (nNewCluster + 1)) {
            val nci = newCentroid(i)
            if (i < nextLabel) {
              val tci = tmpCentroid(i)
              for (j <- 0 until nDim) nci(j) = tci(j)
            } else if (i == nextLabel) {
              val cci = childCentroid(0)
              for (j <- 0 until nDim) nci(j) = cci(j);
            } else if (i == nextLabel + 1) {
              val cci = childCentroid(1)
              for (j <- 0 until nDim) nci(j) = cci(j);
            } else {
              val tci = tmpCentroid(i - 1)
              for (j <- 0 until nDim) nci(j) = tci(j)
            }
          }

          nNewCluster += 1
          nextLabel += 2
          // Stops mid-pass once the cap is hit, leaving later clusters unsplit. The third value is
          // always 0.
          if (nNewCluster >= nMaxCluster) return (newLabel, newCentroid, 0)
        }
      }

      // Stops when the cap is reached or no cluster had two samples to split.
      if (nNewCluster >= nMaxCluster || nNewCluster == nOldCluster) {
        (newLabel, newCentroid, 0)
      } else {
        val nextOldCentroid = Array.ofDim[Real](nNewCluster, nDim)
        for (i <- 0 until nNewCluster) {
          val oci = nextOldCentroid(i)
          val nci = newCentroid(i)
          for (j <- 0 until nDim) oci(j) = nci(j)
        }
        // copy newLabel to oldLabel
        for (i <- 0 until nSample) oldLabel(i) = newLabel(i);
        recurse(nextOldCentroid, nNewCluster)
      }
    }

    recurse(initialCentroid, 2)
  }
}
