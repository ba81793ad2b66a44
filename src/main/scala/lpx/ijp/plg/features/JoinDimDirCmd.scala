/*
 * Runs the file join over whole directories: each file name under the first source directory is
 * joined across every source directory. The output goes to a same-named file in a fresh
 * destination directory, which must not exist beforehand.
 */
package lpx.ijp.plg.features

import java.io.PrintStream

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilFile.Name

object JoinDimDirCmd extends Util.AppBase {
  
  override def main(args: Array[String]){
    if(args.size<=2) usage("<ftcsv dir...> <dst dir>")
    
    val srcDirs = args.take(args.length-1)
    val firstSrcDir = srcDirs(0)
    srcDirs.foreach{ dir=>
      require(UtilFile.isDir(dir), "not directory: "+dir)
    }
    
    val dstDir = args.last
    require(!UtilFile.isExist(dstDir), "already exist: "+ dstDir)
    UtilFile.mkDir(dstDir)
    
    UtilFile.getFilesFromCmdLineArg(firstSrcDir)
      .map(ff=>new Name(ff).withoutDir)
      .foreach{ f=>
      val out = new PrintStream(new Name(dstDir).addAsChild(f))
      // The finally block closes each output stream even when a join throws.
      try JoinDimCmd.procFiles(
          srcDirs.map(new Name(_).addAsChild(f)),
          out
      ) finally out.close()
    }
  }
}
