/*
 * Projects an image stack to one slice through ImgPrj.procRgbStk, with the constructor mode
 * picking the projection.
 */
package lpx.ijp.plg.stk_filter

import lpx.ijp.lib.ProcStkToSli
import lpx.ijp.lib.ImgPrj

import ij.ImageStack
import ij.process.ImageProcessor

// On stack image rgb projection
class IntPrjRgb( mode:Int ) extends ProcStkToSli {
	/**
	 * A mode that matches none of these six ImgPrj constants throws MatchError here.
	 */
	def titlePostfix: String = mode match {
		case ImgPrj.avg    => "rgbAvg"
		case ImgPrj.max    => "rgbMax"
		case ImgPrj.min    => "rgbMin"
		case ImgPrj.sum    => "rgbSum"
		case ImgPrj.sd     => "rgbSd"
		case ImgPrj.median => "rgbMedian"
	}
	override def procStkToSli( ist:ImageStack ):ImageProcessor = ImgPrj.procRgbStk( ist, mode )
}
