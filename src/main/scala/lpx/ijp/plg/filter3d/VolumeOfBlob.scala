package lpx.ijp.plg.filter3d

/** SImp */

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg
import ij.ImageStack

/**
 * Each voxel in a blob is assigned the value of blob's volume, outside a blod zero.
 */
final class VolumeOfBlob (nei: NeiBase) extends ProcStk {
	def titlePostfix: String = mkTitle( "vol", nei forTitle)

	def procStk (ist: ImageStack): ImageStack = {
        val (numX, numY, numZ) = UtilImg dim ist
        ImgF.mkFilledIstRet(numX, numY, numZ) {
            istDst =>
            val vmSrc = new VoxelMgr( ist)
            val vmDst = new VoxelMgr( istDst)

			import scala.collection.mutable.{ HashSet}
			val hash = HashSet[(Int, Int, Int)]()
            val ext = nei mkBlobExtractor (numX, numY, numZ)
            for (sz <- 0 until numZ;
                 sy <- 0 until numY;
                 sx <- 0 until numX)
            {
                if (vmSrc.get(sx, sy, sz) > 0 && !hash((sx, sy, sz))) {
                    // every voxel the extractor visits is marked, so it starts no blob later
                    val blob = ext(sx, sy, sz) { (x, y, z) =>
                        hash += ((x, y, z))
                        vmSrc.get(x, y, z) > 0
                    }
                    for ((x, y, z) <- blob)
                        vmDst.setf(x, y, z, blob.size)
                }
            } // for x, y, z
        } // ImgF
    } // procStack def
} // class
