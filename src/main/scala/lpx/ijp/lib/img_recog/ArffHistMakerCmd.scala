/*
 * Command-line entry that loads annotated images, a feature and a codebook, turns each image into
 * a codebook histogram with ArffHistMaker, and writes the resulting ARFF to the destination path.
 */
package lpx.ijp.lib.img_recog

import lpx.ijp.lib.Util
import lpx.ijp.lib.supl.Arff
import lpx.ijp.plg.ann_files.ImgFileSeq

import scala.Array.canBuildFrom
object ArffHistMakerCmd extends Util.AppBase {
	def main(args : Array[String]) : Unit = {
		if(args.size != 7)
			usage("<verbose?> <usedLabel|-> <ftName> <codebook.arff> <nWin> <src.ann> <dst>")
		// Loaded first because parseLabel needs the image list.
		val src = ImgFileSeq.loadAnnFile(args(5))
		val usedLabel = ArffMakerCmd.parseLabel(args(1), src)
		val ft      = Feature.fromStr(args(2))
		val codebook = Arff.loadFile(args(3))
		val nWin     = args(4).toInt
		new ArffHistMaker(usedLabel, ft, codebook, src, ArffMakerCmd.str2msg(args(0)))
			.proc(nWin)
			.writeFile(args(6))
	}
}
