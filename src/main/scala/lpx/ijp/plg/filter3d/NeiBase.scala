package lpx.ijp.plg.filter3d

import ij.ImageStack
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util
import scala.collection.mutable.Queue
import scala.collection.mutable.HashSet

trait NeiBase {
  
  def forTitle: String
  
  /**
   * May return points outside the volume. Callers get them filtered against the bounds, and this
   * order is the order of the extracted intensities.
   */
  def envelope(x: Int, y: Int, z: Int): Array[(Int, Int, Int)]
  
  /// Create a function that can be used for computing the coordinates representing the envelope of a point, 
  /// with the consideration of the boundary. 
  private def mkEnvelopeExtractor(numX: Int, numY: Int, numZ: Int): (Int, Int, Int) => Array[(Int, Int, Int)] = {
    (x: Int, y: Int, z: Int) => envelope(x, y, z).filter{ t =>
      // Shadows the centre's x, y and z, so the bounds test applies to each neighbour.
      val (x, y, z) = t
      x >= 0 && x < numX && y >= 0 && y < numY && z >= 0 && z < numZ
    }
  }
  
  /// Make a function that reads the intensities of the in-bounds neighbours of a point
  /// of the given volume, excluding the point itself.
  def mkIntsExtractorExcludingCenter(ist: ImageStack): (Int, Int, Int) => Array[Float] = {
    val (nx, ny, nz) = UtilImg.dim(ist)
    val ips = UtilImg.ist2ips(ist)
    val ext = mkEnvelopeExtractor(nx, ny, nz)
    
    (cx: Int, cy: Int, cz: Int) => {
     
      ext(cx, cy, cz) map{ t =>
        val (x, y, z) = t
        ips(z).getf(x, y)
      }

    }
  }
  
  /// Same as above, but the intensity of the point itself comes first in the result.
  def mkIntsExtractorIncludingCenter(ist: ImageStack): (Int, Int, Int) => Array[Float] = {
    val (nx, ny, nz) = UtilImg.dim(ist)
    val ips = UtilImg.ist2ips(ist)
    val ext = mkEnvelopeExtractor(nx, ny, nz)
    
    (cx: Int, cy: Int, cz: Int) => {
      val coors: Array[(Int, Int, Int)] = ext(cx, cy, cz)
      // One extra slot for the centre. For example, a Nei6 corner point has 3 in-bounds
      // neighbours, giving 4 values.
      val n = coors.length + 1
      val ret = new Array[Float](n)
      // The centre itself is not bounds-checked, so it must lie inside the volume.
      ret.update(0, ips(cz).getf(cx, cy))
      for(i <- 1 until n) {
        val (x, y, z) = coors(i - 1)
        ret.update(i, ips(z).getf(x, y))
      }
      ret
    }
  }
  
  /// Make a function that collects, by breadth-first search from a seed point, all connected
  /// points accepted by the supplied predicate.
  def mkBlobExtractor(numX: Int, numY: Int, numZ: Int): (Int, Int, Int) => ((Int, Int, Int) => Boolean) => Array[(Int, Int, Int)] = {
    
    val ext = mkEnvelopeExtractor(numX, numY, numZ)
    
    (cx: Int, cy: Int, cz: Int) => {
      (isInBlob: (Int, Int, Int) => Boolean) => {
        Util.accArr{ acc =>
          val checked = new HashSet[(Int, Int, Int)]()
          val que = new Queue[(Int, Int, Int)]()
          que += ((cx, cy, cz))
          while(!que.isEmpty) {
            val p: (Int, Int, Int) = que.dequeue
            // A point can be queued several times before it is dequeued, so it is checked again
            // here.
            if(!checked.contains(p)) {
              // Marked even when rejected, so the predicate runs at most once per point.
              checked += p
              val (x, y, z) = p
              if(isInBlob(x, y, z)) {
                acc += p
                val near: Array[(Int, Int, Int)] = ext(x, y, z)
                near.foreach { u =>
                  if(!checked.contains(u)) {
                    que += u
                  }
                }
              }
            }
          }
          
        }
      }
    }
  }
}
