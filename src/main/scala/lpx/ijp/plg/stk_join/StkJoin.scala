/*
 * Joins image stacks along x, y or z by allocating a destination of the combined size and copying
 * each source into it at an offset.
 */
package lpx.ijp.plg.stk_join

import ij.process.ImageProcessor
import ij.ImageStack

import lpx.ijp.lib.UtilImg._
import lpx.ijp.lib._

object StkJoin {
  def procStks(ists:Array[ImageStack], axis:Symbol):ImageStack = {
    // Joins pairwise from the left, so [a, b, c] becomes join(join(a, b), c); an empty array
    // throws and a single stack is returned unchanged.
    ists reduceLeft { (a,b) => procStk(a, b, axis) }
  }
  
  /**
   * join istB to istA along the given axis.
   */
  def procStk(istA:ImageStack, istB:ImageStack, axis:Symbol):ImageStack = {
    val (xA, yA, zA) = dim(istA)
    val (xB, yB, zB) = dim(istB)
    val imgBase = ImgBase(istA)
    // Both stacks must share one image type.
    require( imgBase == ImgBase(istB), "image type mismatch")
    
    // The joined axis sums and the others take the maximum: joining 100x50x3 with 80x60x5 on x
    // gives 180x60x5.
    val numX = if (axis =='x) xA + xB else xA max xB
    val numY = if (axis =='y) yA + yB else yA max yB
    val numZ = if (axis =='z) zA + zB else zA max zB
    
    val ipsA = ist2ips(istA)
    val ipsB = ist2ips(istB)
    val ipsDst = imgBase.mk(numX, numY, numZ)
    
    def copyInSitu(ipTgt:ImageProcessor, ipB:ImageProcessor, x:Int, y:Int) = {
      blitterXyInSitu(ipTgt, ipB, 0, x, y)
    }
    
    // copy A 
    for (z <- 0 until zA) {
      copyInSitu(ipsDst(z), ipsA(z), 0, 0)
    }
    // Any axis other than x, y or z throws a MatchError here.
    axis match {
      case Symbol("x") =>
        for (z <- 0 until zB) {
          copyInSitu(ipsDst(z), ipsB(z), xA, 0)
        }
      case Symbol("y") =>
        for (z <- 0 until zB) {
          copyInSitu(ipsDst(z), ipsB(z), 0, yA)
        }
      case Symbol("z") =>
        // For the z axis, destination slices zA to zA+zB-1 take B's slices 0 to zB-1.
        for (z <- zA until numZ) {
          copyInSitu(ipsDst(z), ipsB(z-zA), 0, 0)
        }        
    }
    
    ips2ist(ipsDst, ist2titles(istA) ++ ist2titles(istB))
  }

}
