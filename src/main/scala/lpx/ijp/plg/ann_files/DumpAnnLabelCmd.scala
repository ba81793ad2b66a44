/*
 * Reads the annotation file given as the only argument and prints each image's filename, then its
 * labels on the next line.
 */
package lpx.ijp.plg.ann_files

import lpx.ijp.lib._

/** Dump each annFile label
 */
object DumpAnnLabelCmd extends Util.AppBase{
	def main(args: Array[String]): Unit = {
		if(args.size != 1){ usage( "<src.ann>" ) }
		
		ImgFileSeq loadAnnFile args(0) foreach{ 
			img => 
				println(img.filename)
				if(img.numAnn >= 1){
					img foreach { 
						// Annotations that are not labels are skipped, and each label gets a
						// leading space.
						case ann: AnnLabel => print(f" ${ann.label}")
						case _ =>
					}
				}
				// Ends the label line even for an image with no annotations.
				println()
		}
	}
}
