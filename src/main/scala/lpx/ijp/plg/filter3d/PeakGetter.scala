/*
 * Finds the brightest voxel among the voxel coordinates that a BlobPicker, built from the
 * constructor's neighborhood and coordinates, returns for a stack. get returns that voxel's
 * coordinates, or None when the blob is empty, and proc adds it to the ROI manager as a point.
 */
package lpx.ijp.plg.filter3d

import ij._
import ij.gui._
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.UtilRoiMgr

class PeakGetter(nei: NeiBase, sx: Int, sy: Int, sz: Int)
        extends ProcNotShow {

    private val blobPicker = new BlobPicker(nei, sx, sy, sz)

    /**
     * Get a location of a peak intensity in a blob
     */
    def get(ist: ImageStack): Option[(Int, Int, Int)] = {
        val blob = blobPicker.get(ist)
        if (blob.nonEmpty) {
            val vm = new VoxelMgr(ist)
            val (x0, y0, z0) = blob(0)
            var peakX = x0
            var peakY = y0
            var peakZ = z0
            var peakValue = vm.getf(peakX, peakY, peakZ)
            // Strict greater-than keeps the earliest voxel on ties; values 5, 7, 7 select the
            // second voxel.
            for ((x, y, z) <- blob.drop(1)) {
                val curValue = vm.getf(x, y, z)
                if (curValue > peakValue) {
                    peakX = x
                    peakY = y
                    peakZ = z
                    peakValue = curValue
                }
            }
            Some(peakX, peakY, peakZ)
        } else {
            None
        }
    }

    override def proc(ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn) {
        get(ist) match {
            case Some((px, py, pz)) =>
                // A PointRoi holds only x and y, so the z index is carried through the ROI name.
                val roi = new PointRoi(px, py)
                UtilRoiMgr.setName(roi, pz)
                UtilRoiMgr.addRoi(roi)
            // An empty blob throws instead of silently adding no ROI.
            case None => throw new IllegalArgumentException("peak not foud")
        }
    }    
}
