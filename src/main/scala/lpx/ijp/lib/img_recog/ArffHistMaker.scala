package lpx.ijp.lib.img_recog

import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.supl.Arff
import lpx.ijp.plg.ann_files.ImgFile

import scala.Array.canBuildFrom

/** Transforma imagens em seu histograma a partir de um codebook */
class ArffHistMaker(
	usedLabel : Array[Int], ft : Feature, codebook : Arff, src : Array[ImgFile],
	msg : Option[String => Unit]
) extends ArffMaker(usedLabel, ft, src, msg){
	/** Processa os argumentos dos construtores e cria o Arff */
	override def proc(numWinsPerFile : Int) : Arff = {
		// One row per file, codebook.dataSize + 1 columns wide.
		val arff = ft.mkEmptyArff(fileAndArffId.size, labelAttr, codebook.dataSize + 1)
		val vl = arff.valLines
		for(((f, arffId), i) <- fileAndArffId.zipWithIndex){
			// The \r rewrites the progress count on one line.
			msg foreach (_("\r%s/%s" format (i+1, fileAndArffId.size)))
			// Fills row i in place, so rows follow fileAndArffId order.
			ft.getNormHist(UtilImg.openAsIpOrRaise(f), numWinsPerFile, codebook, vl(i), Some(arffId))
		}
		arff
	}
}
