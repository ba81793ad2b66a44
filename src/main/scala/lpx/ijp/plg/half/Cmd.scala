/*
 * Command-line batch tool that reads three t/f flags for halving along X, Y and Z, a source file
 * or directory and a destination directory. Each file is opened as a stack and halved by
 * Half.procStk. The result is converted to byte type and saved as TIFF in the destination
 * directory.
 */
package lpx.ijp.plg.half

import lpx.ijp.lib._
import lpx.ijp.lib.Util._
import lpx.ijp.lib.UtilFile.Name

object Cmd extends AppBase {
  override def main( args : Array[String] )
  {
    if (args.length != 5) usage("<halfX:t|f> <halfY:t|f> <halfZ:t|f> <line-file or dir> <dst dir>")
    
    val halfX = chrToBool(args(0))
    val halfY = chrToBool(args(1))
    val halfZ = chrToBool(args(2))
    val(srcDir, dstDir) = (args(3), args(4))
    
    UtilFile.mkDir(dstDir)

    def getDstFilename( srcFilename : String ) : String = {
      new Name(srcFilename).swapDir(dstDir)
    }
    
    import lpx.ijp.lib.UtilImg._
    
    iterFiles(srcDir, proc = (f : String, idx : Int, thr : Int) => {
      import lpx.ijp.plg.filter2d.ToByteType
      
      // Averaging yields float pixels, so the stack is converted to byte type before saving.
      val istHalfByte = ToByteType.NoScale.apply(Half.procStk(openAsIstOrRaise(f), halfX, halfY, halfZ))
      saveAsTiff(istHalfByte, getDstFilename(f))
    })
    
  }
}
