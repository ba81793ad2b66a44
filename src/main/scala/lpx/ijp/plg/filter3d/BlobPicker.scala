package lpx.ijp.plg.filter3d

import ij._
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg

/**
 * pick up a blob that contains (sx,sy,sz) with above nei
 */
class BlobPicker(nei: NeiBase, sx: Int,sy: Int,sz: Int) extends ProcStk {
  override def titlePostfix = mkTitle(Seq("pb", nei.forTitle, sx, sy, sz))
  /**
   * the value of (sx,sy,sz) will be used as default threshold
   * @return
   * the coordinates of each voxel of the blob
   */
  def get(ist: ImageStack, thrOpt: Option[Float] = None) = {
    val (numX, numY, numZ) = UtilImg.dim(ist)
    val vm = new VoxelMgr(ist)
    val ext = nei.mkBlobExtractor(numX, numY, numZ)
    val thr = thrOpt match{
      case Some(v) => v
      // By default the seed's own value is the threshold, so the seed passes and the blob grows
      // only into voxels at least as bright.
      case None => vm.getf(sx,sy,sz)
    }
    ext(sx, sy, sz) { (x, y, z) =>
      vm.getf(x, y, z) >= thr
    }
  }
  private def genStk(istTemplate :ImageStack, blob :Array[(Int,Int,Int)]) :ImageStack = {
    val (numX, numY, numZ) = UtilImg.dim(istTemplate)
    Img8.mkFilledIstRet(numX,numY,numZ){istDst =>
      val vmDst = new VoxelMgr(istDst)
      // Blob voxels become 255; all others keep the fill value.
      for{(x,y,z) <- blob}{ vmDst.set(x,y,z, 255)}
    }
  }
  /**
   * No threshold is passed, so the seed voxel's value decides the blob.
   */
  def procStk(istSrc :ImageStack) :ImageStack = {;genStk(istSrc, get(istSrc));}
}
