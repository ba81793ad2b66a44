package lpx.ijp.lib.supl

import lpx.ijp.lib._

object MetricScaling {

  // projects each sample's row of the distance matrix onto the eigenvectors,
  // scaled by the corresponding eigenvalues
  def apply(distMat:DistMat, wantDim:Int, solver:EigenSym) = {
    val cvMat = distMat.toCvForProximityMatrix.toColtMat
    // The solver may return fewer than wantDim components, so the output width follows k, not the
    // request.
    val (eVals, eVcts, k) = solver.solve(cvMat, wantDim)
    val dst = Array.ofDim[Float](distMat.numDim, k)
    for(iSample <- 0 until distMat.numDim) {
      val distMatI = distMat.matrix(iSample)
      val dstI = dst(iSample) 
      for(iK <- 0 until k) {
        var acc = 0.0
        for(i <- 0 until distMat.numDim) acc+= eVcts.get(i, iK) * distMatI(i)
        dstI(iK) = (eVals.get(iK) * acc).toFloat
      }
    }
    dst
  }

}
