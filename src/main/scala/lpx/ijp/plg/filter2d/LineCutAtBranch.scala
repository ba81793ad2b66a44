package lpx.ijp.plg
package filter2d

import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.plg.bin_pix_spec._

class LineCutAtBranch(maxFactor: Double) extends ProcConv
{
  override def titlePostfix = mkTitle("cutBr", maxFactor)
  
  def procSli(ip: ImageProcessor): ImageProcessor =
    Img8.dupRet(ip, false) { ipRet =>
      // Cut the two-pixel wide lines, so that the centre line remains:
      val (w,h)= UtilImg.dim(ip)
      // Stops one short in each direction so x+1 and y+1 stay inside the image.
      for (y <- 0 until h-1;  x <- 0 until w-1){
        // Clearing happens in place, so a pixel zeroed earlier can fail a later 2x2 test; scan
        // order changes the result.
        if (ipRet.get(x,y) != 0 && ipRet.get(x+1,y) != 0 && ipRet.get(x,y+1) != 0 && ipRet.get(x+1,y+1) != 0)
          ipRet.set(x,y, 0)
      }
      // Mark coordinates of branches:
      val ipBranch = new IjMax(maxFactor)(new Picker('branch, 'draw, true)(ipRet))
      // Cut the lines at branch positions:
      for (y <- 0 until h;  x <- 0 until w)
        if (ipBranch.get(x,y) != 0) ipRet.set(x,y, 0)
    }
}
