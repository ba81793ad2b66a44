/*
 * Base contract for image processors: subclasses give a title suffix, a stack operation and a
 * slice operation, and both apply overloads dispatch to them. main runs the processor over image
 * files named on the command line and saves each result under the destination directory.
 */
package lpx.ijp.lib

import UtilImg._

import ij.ImageStack
import ij.process.ImageProcessor

trait ProcBase extends ProcTitler with Util.AppBase {

  def titlePostfix: String
  def procStk(ist: ImageStack): ImageStack
  def procSli(ip : ImageProcessor): ImageProcessor

  def apply(ist: ImageStack) = procStk(ist)
  def apply(ip : ImageProcessor) = procSli(ip)

  /**
   * Runs procStk on a one-slice stack and keeps the first output slice, so a procStk that itself
   * calls procSli must not be paired with this.
   */
  final def procSliUsingProcStk(ip: ImageProcessor): ImageProcessor = ist2ips(procStk(ip2ist(ip)))(0)

  def main(args: Array[String]): Unit = {
    if (args.size < 2) usage("<dst-dir> <image files...>")
    val dstDir: UtilFile.Name = UtilFile.Name(args(0)).toDir_
    args.drop(1).map(UtilFile.Name(_)).foreach{f => 
      val istSrc = openAsIstOrRaise(f.given)
      val istDst =
        // A one-slice image goes through procSli and is wrapped back into a stack before saving.
        if (ist2z(istSrc) == 1) ip2ist(this.procSli(ist2ips(istSrc).head))
        else this.procStk(istSrc)
      val dstName = dstDir addAsChild_ f
      dstName.dir_.mkDir()
      saveAs(istDst, dstName.abs)
    }
  }
}
