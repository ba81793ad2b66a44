/*
 * Builds axis-aligned 3D boxes spanned by pairs of ROI centres and paints the chosen ones into a
 * new stack. A random subset of ROIs is sampled, and each pair of their distinct (cx, cy, z)
 * points yields a box. Each box is grown or shrunk by a pad, and the boxes are sorted by volume. A
 * dialog-chosen mode then keeps all of them, the smallest, the median, the largest or one picked
 * by rank. Dialog.apply reads these inputs and writes each kept box as a label into a stack sized
 * like the source.
 */
package lpx.ijp.plg.roi_util

import scala.collection.mutable.HashSet

import ij.ImageStack
import lpx.ijp.lib.{Img8, LpxGenericDialogInput, RoiZ, Util, UtilImg}
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.plg.filter3d.VoxelMgr

object RandomBlockUtil {

  final case class Block(x0:Int, y0:Int, z0:Int, numX:Int, numY:Int, numZ:Int) {
    lazy val volume = numX.toDouble * numY * numZ

    def getPixels: Array[(Int,Int,Int)] = {
      for (z <- z0 until (z0+numZ); y <- y0 until (y0+numY); x <- x0 until (x0+numX))
        yield (x,y,z)
    }.toArray

    /**
     * A negative size shrinks the block and gives None once any side reaches zero or below, e.g.
     * numX 3 with size -2 gives -1.
     */
    def enlarge(size:Int) : Option[Block] = {
      val newNumX = numX + 2*size
      val newNumY = numY + 2*size
      val newNumZ = numZ + 2*size
      if ( newNumX > 0 && newNumY > 0 && newNumZ > 0)
        Some(new Block(x0-size, y0-size, z0-size, newNumX, newNumY, newNumZ))
      else
        None
    }
  }

  /**
   * The origin is the smaller coordinate on each axis and each side counts both endpoints, e.g. x
   * 5 and 2 give x0 2 and numX 4. Two identical points give None.
   */
  private def mkBlock(x1:Int,y1:Int,z1:Int, x2:Int,y2:Int,z2:Int) = {
    def orgAndDelta(a:Int, b:Int) = {
      val diff = a - b
      if (diff >= 0)  (b, diff) else (a, -diff)
    }
    val (ox,dx) = orgAndDelta(x1,x2)
    val (oy,dy) = orgAndDelta(y1,y2)
    val (oz,dz) = orgAndDelta(z1,z2)
    (dx,dy,dz) match {
      case (0,0,0)  =>  None
      case _        =>  Some(new Block(ox,oy,oz, dx+1,dy+1,dz+1))
    }
  }

  /**
   * Pairs (a,b) and (b,a) give equal case-class blocks, so the set keeps one of them.
   */
  private def getAllBlocks(tgtRzs:Array[RoiZ]):Set[Block] =
    Util.accSet { (acc:HashSet[Block]) =>
      val pts = tgtRzs.map { v => (v.cx, v.cy, v.z) } .distinct
      for ((ax,ay,az) <- pts; (bx,by,bz) <- pts) {
        val rBlk = mkBlock(ax,ay,az, bx,by,bz)
        rBlk.foreach(blk => acc += blk)
      }
    } .toSet

  /** Get random blocks with selection criteria. */
  private def selectBlocks(
    tgtRzs:Array[RoiZ]
  , selRoi:Int
  , pad:Int
  , rnd:RngBase
  , selMethod:Symbol 
  , order:Int
  ):Array[Block] = {
    val blkSet =
      getAllBlocks( rnd.pickSamples(tgtRzs, selRoi) ) .map {
        _.enlarge(pad)
      } .filter(_.isDefined).map(_.get)
    blkSet.size match {
      case 0 =>
        Array()
      case numBlks =>
        val blksSorted = blkSet.toArray.sortBy(_.volume)
        selMethod match {
          case 'all     =>  blksSorted
          case 'minimum =>  Array(blksSorted.head)
          case 'median  =>  Array(blksSorted(blksSorted.length/2))
          case 'maximum =>  Array(blksSorted.last)
          // Out-of-range ranks are clamped, e.g. order 10 with 4 blocks picks index 3.
          case 'order   =>  Array(blksSorted(order.max(0).min(blksSorted.length-1)))
      }
    }
  }

  /** Generic dialog */
  object Dialog extends LpxGenericDialogInput {
    private val selRoi  = arg("selRoi", -1)
    private val mode    = arg( "rbMode"
                             , Seq('all, 'minimum, 'median, 'maximum, 'order))
    private val order   = arg("order"   , 0)
    private val pad     = arg("pad"     , 0)
    private val rndSeed = arg("rndSeed" , -1)

    /** Get random blocks with user input. */
    def apply(
      tgtRzs:Array[RoiZ]
    , istSrc:ImageStack
    ):ImageStack = {
      require(!tgtRzs.isEmpty, "tgtRzs empty")
      // Get user input.
      input( Seq(selRoi, mode, order, pad, rndSeed) )
      val selRoiUsed =
        selRoi() match {
          // -1 means use every ROI; any other value is capped at the ROI count.
          case -1 => tgtRzs.length
          case  v => v.min(tgtRzs.length)
        }
      val blksDraw =
        selectBlocks(tgtRzs, selRoiUsed, pad(), RngBase(rndSeed()), mode.getSym, order())
          .reverse  // larger blocks first, so smaller ones are drawn over them
      // Draw blocks into a new stack, labelled by their index + 1.
      UtilImg.dim(istSrc) match {case (numX, numY, numZ) =>
        Img8.mkFilledIstRet(numX, numY, numZ) { istDraw =>
          val voxelMgr = new VoxelMgr(istDraw)
          for (i <- 0 until blksDraw.length; (x,y,z) <- blksDraw(i).getPixels) {
            // Padded blocks can reach past the image edges, so voxels outside the stack are
            // skipped.
            if ( x >= 0 && x < numX &&
                 y >= 0 && y < numY &&
                 z >= 0 && z < numZ )
            {
              voxelMgr.set(x, y, z, i+1)
            }
          }
        }
      }
    }
  }
}
