/*
 * Runs BlSomVisualizeFromVecToBmu on every file in a source directory against one image stack,
 * saving each montage in a new directory as the source basename plus .tif.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg

object BlSomVisualizeFromVecToBmuBatch extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
  	if( args.length != 3 ){
  	  usage("<vecToBmu file dir> <image stack file> <dst dir>")
  	}
  	
  	val srcDir = new UtilFile.Name(args(0))
  	val ipsImg = UtilImg.openAsIpsOrRaise(args(1))
  	val dstDir = new UtilFile.Name(args(2))
  	// Refuses a destination that already exists.
  	require( ! dstDir.isExist )
  	dstDir.mkDir
  	
  	srcDir.getChild_.foreach{ src =>
  	  BlSomVisualizeFromVecToBmu(src.`given`, ipsImg, dstDir.addAsChild(src.basename)+".tif")
  	}
  }
}
