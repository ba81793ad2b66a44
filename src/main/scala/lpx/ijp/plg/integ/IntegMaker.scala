/*
 * Turns each slice into a stack of integral images built from Common's passes: 'dir2 gives one
 * summed-area slice, and 'dir4 appends a diagonal slice after it.
 */
package lpx.ijp.plg.integ

import ij.ImageStack
import ij.process.ImageProcessor
import scala.collection.mutable.ArrayBuffer

import lpx.ijp.lib.ImgF.mkRet
import lpx.ijp.lib.Util.accArr
import lpx.ijp.lib.UtilImg.{dim, ips2ist}
import lpx.ijp.lib.ProcAllSliToStk

class IntegMaker(sym: Symbol)
extends ProcAllSliToStk {

  import Common._
  override def titlePostfix = mkTitle(Seq(sym))

  def proc(ip: ImageProcessor): ImageStack =
    ips2ist(accArr { acc: ArrayBuffer[ImageProcessor] =>
      val (numX, numY) = dim(ip)

      def addDirHorizVert():Unit =
        acc += mkRet(numX, numY){ ipDst: ImageProcessor =>
                 // Both calling accumulations
                 addLeftToRightInSitu(ip, ipDst, numX, numY)
            // The column pass reads the row sums in place, so (x,y) holds the sum of src over
            // [0..x]×[0..y]; a 2×2 of ones gives 4 at (1,1).
            addUpToDownInSitu(ipDst, ipDst, numX, numY)
               }

      def addDirDiag():Unit =
        acc += mkRet(numX, numY){ ipDst: ImageProcessor =>
                 // Both calling accumulations
                 addUpperLeftToDownerRight( ip, ipDst, numX, numY)
            // On a 3×3 of ones, the centre gets first-pass values 1 at (2,0) plus 2 at (1,1),
            // giving 3.
            addUpperRightToDownerLeft(ipDst, ipDst, numX, numY)
            }

      sym match {
	case 'dir2 => addDirHorizVert
	case 'dir4 => { addDirHorizVert
		        addDirDiag      }
      }
    })

  def procSliToStk(ip: ImageProcessor, z: Int): ImageStack = proc(ip)
}
