package lpx.ijp.plg.stk_corr

import ij.ImageStack

import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.registration.similarities.Similarity

object Modes {
  /**
   * Modes.Base computes similarity values from an Image Stack.
   * Each slice is flattened into a vector, and calcSims compares those vectors
   * with a similarity function.
   */
  trait Base {
    def get(ist: ImageStack): Array[Float] = {
      val vectors = toStackOfVector(ist)
      calcSims(vectors)
    }

    def name: String

    def calcSims(vectors: Array[Array[Float]]): Array[Float]

    private
    def toStackOfVector(ist: ImageStack): Array[Array[Float]] = {
      val ips = UtilImg ist2ips ist
      val (nx, ny, nSli) = UtilImg dim ips
      val numXy = nx * ny
      // Every slice is assumed to share the nx*ny size from dim; pixel i uses the linear index
      // that getf expects.
      val ret = Array ofDim[Float] (nSli, numXy)
      for {
        (ip, z) <- ips.zipWithIndex
        retZ = ret(z)
        i <- 0 until numXy
      } retZ(i) = ip getf i
      ret
    }
  }

  /**
   * Mode.DeltaT computes the average similarity between fi and fi+DeltaT,
   * with varying DeltaT.
   */
  final class DeltaT(sim: Similarity) extends Base {
    def name = "DeltaT" + "@" + sim.name

    def calcSims(vectors: Array[Array[Float]]) = {
      val simss =
        // The result has one entry per slice. Index 0 compares each frame with itself. With 4
        // frames, deltaZ=1 averages 3 pairs and deltaZ=3 averages 1 pair. iter is never 0 because
        // deltaZ < length.
        for (deltaZ <- 0 until vectors.length) yield {
          var simAcc = 0f
          val iter = vectors.length - deltaZ
          for (za <- 0 until iter) {
            val zb = za + deltaZ
            simAcc += sim betweenVectors(vectors(za), vectors(zb))
          }
          simAcc / iter
        }

      simss.toArray
    }
  }

  /**
   * Mode.From0 computes similarity between f0 and fi.
   */
  final class From0(sim: Similarity) extends Base {
    def name = "From0" + "@" + sim.name

    /**
     * Entry z is frame 0 against frame z, so entry 0 is a frame against itself and the length
     * equals the slice count.
     */
    def calcSims(vectors: Array[Array[Float]]) = {
      val sims =
        for (z <- 0 until vectors.length)
        yield sim.betweenVectors(vectors(0), vectors(z))

      sims.toArray
    }
  }

  /**
   * Mode.Neighbor computes similarity between neighboring frames.
   */
  final class Neighbor(sim: Similarity) extends Base {
    def name = "Neighbor" + "@" + sim.name

    def calcSims(vectors: Array[Array[Float]]) = {
      val sims =
        // This gives one fewer entry than there are slices: 5 frames produce 4 values.
        for (z <- 0 until vectors.length - 1)
        yield sim.betweenVectors(vectors(z), vectors(z + 1))

      sims.toArray
    }
  }

}
