/*
 * Shrinks an ImageStack by averaging 2, 4 or 8 neighbouring voxels along the chosen axes into one
 * float pixel. The flag triple selects one averaging closure up front. mkIst then fills each
 * output slice by calling that closure for every pixel.
 */
package lpx.ijp.plg.half

import lpx.ijp.lib._
import lpx.ijp.lib.Util._
import lpx.ijp.lib.UtilImg._
import ij._

object Half {

  def procStk(ist : ImageStack, halfX : Boolean, halfY : Boolean, halfZ : Boolean) : ImageStack = {
    val ips = ist2ips(ist)
    
    val (dimX, dimY, dimZ) = dim(ist)
    // Integer division drops a trailing odd row, column or slice, e.g. width 7 halved gives 3 and
    // input column 6 is never read.
    val (numWantX, numWantY, numWantZ) = 
      (if (halfX) dimX / 2 else dimX, if (halfY) dimY / 2 else dimY, if (halfZ) dimZ / 2 else dimZ)

    // A halved axis of size 1 gives 0 and is rejected here rather than producing an empty stack.
    require(numWantX!=0 && numWantY!=0 && numWantZ!=0, "wanted dimension is invalid: " + asCoorStr(Seq(numWantX, numWantY, numWantZ)))
    
    type TpGetAvg = (Int, Int, Int)=>Float
    val getAvg : TpGetAvg = (halfX, halfY, halfZ) match {
      case (true, true, true) => (x : Int, y : Int, z : Int) => {
        // Output slice z averages input slices 2z and 2z+1; output pixel (x,y) covers input pixels
        // 2x..2x+1 and 2y..2y+1.
        val(i0, i1) = (ips(2*z), ips(2*z+1))
        (i0.getf(2*x,2*y) + i0.getf(2*x+1,2*y) + i0.getf(2*x,2*y+1) + i0.getf(2*x+1,2*y+1) +
         i1.getf(2*x,2*y) + i1.getf(2*x+1,2*y) + i1.getf(2*x,2*y+1) + i1.getf(2*x+1,2*y+1) ) / 8f 
      }
      case (true, true, false) => (x : Int, y : Int, z : Int) => {
        val i0 = ips(z)
        (i0.getf(2*x,2*y) + i0.getf(2*x+1,2*y) + i0.getf(2*x,2*y+1) + i0.getf(2*x+1,2*y+1)) / 4f
      }
      case (true, false, true) => (x : Int, y : Int, z : Int) => {
        val(i0, i1) = (ips(2*z), ips(2*z+1))
        (i0.getf(2*x,y) + i0.getf(2*x+1,y) + i1.getf(2*x,y) + i1.getf(2*x+1,y)) / 4f 
      }
      case (true, false, false) => (x : Int, y : Int, z : Int) => {
        val i0 = ips(z)
        (i0.getf(2*x,y) + i0.getf(2*x+1,y)) / 2f 
      }
      case (false, true, true) => (x : Int, y : Int, z : Int) => {
        val(i0, i1) = (ips(2*z), ips(2*z+1))
        (i0.getf(x,2*y) + i0.getf(x,2*y+1) + i1.getf(x,2*y) + i1.getf(x,2*y+1)) / 4f 
      }
      case (false, true, false) => (x : Int, y : Int, z : Int) => {
        val i0 = ips(z)
        (i0.getf(x,2*y) + i0.getf(x,2*y+1)) / 2f 
      }
      case (false, false, true) => (x : Int, y : Int, z : Int) => {
        val(i0, i1) = (ips(2*z), ips(2*z+1))
        (i0.getf(x,y) + i1.getf(x,y)) / 2f 
      }
      // With no axis halved, pixels are copied unchanged but still become float.
      case (false, false, false) => (x : Int, y : Int, z : Int) => ips(z).getf(x,y)
    }
    
    mkIst(numWantZ, z => {
      val ip = ImgF.mk(numWantX, numWantY)
      for (y <- 0 until numWantY; x <- 0 until numWantX) ip.setf(x, y, getAvg(x, y, z))
      (ip, "")
    })
  }
  
}
