package lpx.ijp.plg.ann_files

import lpx.ijp.lib._
import lpx.ijp.lib.rng.RngBase

/** Prints annotation lines for <num> randomly chosen files of each given directory,
 * labeled with the index of its directory (first directory = 0).
 */
object MkAnnLabelFromDirsRndLimitNumCmd extends Util.AppBase{
	def main(args: Array[String]): Unit = {
		if(args.size < 3){ usage( "<num> <rndSeed|-> <dir1> <dir2> ..." ) }
		
		process(
			args(0).toInt, RngBase( args(1) ),
			args drop 2
		)
	}
	
	private def process(num: Int, rnd: RngBase, dirs: Array[String]): Unit = {
		//Labeling num shuffled files of each dir with the dir's index
		for( (dir, i) <- dirs.zipWithIndex ){
			val label = new AnnLabel(i)
			val files = UtilFile.dir2files(dir)
			// Entries that are not normal files also count toward this check, and earlier
			// directories are already printed when a later one fails.
			require( files.size >= num, "files.size must be >= num" )
			
			rnd shuffleInSitu files	
			files take num foreach { filename =>
				// Only the sampled files are checked, so a subdirectory picked by the shuffle
				// aborts the run.
				require( UtilFile isNormalFile filename, "not normal file: " + filename )
				println( new ImgFile( filename, Array[Ann](label) ).getSaveStr )
			}
		} 
	}
}
