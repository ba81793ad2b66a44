package lpx.ijp.plg.ann_files

import lpx.ijp.lib._

/** Prints an annotation line for every normal file in each given directory,
 * labeled with the index of its directory (first directory = 0).
 */
object MkAnnLabelFromDirsCmd extends Util.AppBase{
	def main(args: Array[String]): Unit = {
		if(args.isEmpty){ usage( "<dir1> <dir2> ..." ) }
		
		//Using toAbs to make ../../../../filename to /filename
		for( (arg, i) <- args.zipWithIndex ){
			// Labels come from argument position, so reordering directories changes every label,
			// and a repeated directory lists its files under two labels.
			val label = new AnnLabel(i)
			for ( filename <- UtilFile.dir2files( UtilFile.toAbs(arg) ) ){
				if (UtilFile isNormalFile filename){ //directories => false, files => true
					println( new ImgFile( filename, Array[Ann](label) ).getSaveStr )
				}
			}
		}
	}
}
