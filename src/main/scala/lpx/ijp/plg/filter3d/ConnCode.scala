package lpx.ijp.plg.filter3d

import ij._
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ProcPaddedStk
import lpx.ijp.lib.UtilImg

/**
 * Output : 100 + 10 x cFg + cBg. 
 * cFg : connected component count of foreground.
 *       -- neighbor [[Nei26]], reference [[Nei26]], link [[Nei26]]
 * cBg : connected component count of background.
 * 		 -- neighbor [[Nei6]], reference [[Nei18]], link [[Nei6]]
 * The volume of voxels processed is (xSize -2) * (ySize -2) * (zSize -2), because of unnessessary
 * to process boudary voxels.  
 */
object ConnCode extends ProcPaddedStk(1) {
    override def titlePostfix = "connCode"
    override def procPaddedStk(ist: ImageStack): ImageStack = {
        val (numX, numY, numZ) = UtilImg.dim(ist)
        val voxelMgr = new VoxelMgr(ist)
        UtilImg.ist2istZ(ist, { (ip, z) =>
            Img8.mkRet(ip) { ipDst =>
                // The first and last slices are left unwritten, like the x and y borders below,
                // because their voxels lack a full 26-neighbourhood.
                if (z > 0 && z < numZ -1) {
                    val triSli = voxelMgr.selZ(z)
                    var y = 1
                    while (y < numY - 1) {
                        var x = 1
	                    while (x < numX - 1) {
	                        // Zero voxels are background and receive no code.
	                        if (ip.getf(x, y) != 0.0) {
	                            val neiBools = triSli.neiBools(x, y)
	                            val cFg = Common.countConnWoCenterFrom26Ref26Link26(neiBools)
	                            // Background is counted on the complemented neighbourhood with
	                            // 6/18/6 rules, paired with 26-connected foreground.
	                            val cBg = Common.countConnWoCenterFrom6Ref18Link6(neiBools map (! _))
	                            // Example: cFg = 1, cBg = 1 gives 100 + 10 + 1 = 111.
	                            ipDst.set(x, y, 100 + cFg * 10 + cBg)
	                        }
	                        x += 1
	                    }
	                    y += 1
                    }
                }
            }
        })
    }
}
