/*
 * Labels each connected nonzero blob of the stack with a random value from 1 to 255 in a new 8-bit
 * stack, so two blobs can share a value. A raster scan seeds the neighbourhood extractor at each
 * unvisited nonzero voxel, and a shared visited set stops a blob from being extracted twice.
 */
package lpx.ijp.plg.filter3d

import ij._
import lpx.ijp.lib.rng.RngBase;
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg
import scala.collection.mutable.HashSet

/**
 * assign random indices to each blob
 */
class RandIdOfBlob(nei: NeiBase) extends ProcStk {
  override def titlePostfix = mkTitle(Seq("rid", nei.forTitle))
  override def procStk(ist: ImageStack) :ImageStack = {
    val rnd = RngBase()
    val (numX, numY, numZ) = UtilImg.dim(ist)
    Img8.mkFilledIstRet(numX, numY, numZ){istDst =>
      val vmSrc = new VoxelMgr(ist)
      val vmDst = new VoxelMgr(istDst)
      val hash = HashSet[(Int, Int, Int)]()
      val ext = nei.mkBlobExtractor(numX, numY, numZ)
      for(sz <- 0 until numZ; sy <- 0 until numY; sx <- 0 until numX) {
        // Voxels already added to `hash` by an earlier extraction are skipped here.
        if(vmSrc.get(sx, sy, sz) > 0 && !hash((sx,sy,sz))) {
          val blob = ext(sx, sy, sz){(x,y,z) => 
            // Every voxel the extractor tests is recorded, background included, before the nonzero
            // test.
            hash += ((x,y,z))
            vmSrc.get(x,y,z) > 0
          }
          // index in 1..255, so that no blob gets the background value
          val rndIdx = rnd.nextInt(255) + 1
          for{(x,y,z) <- blob}{vmDst.set(x,y,z, rndIdx)}
        }
      }
    }
  }
}
