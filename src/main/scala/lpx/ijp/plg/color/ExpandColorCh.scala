/*
 * Runs a stack operation on each colour channel of an RGB image stack by splitting every RGB slice
 * into consecutive R, G and B slices and joining each resulting triple back into an RGB slice
 * afterwards. Non-RGB input goes to the operation unchanged. Expander and Unexpander share the
 * three-slices-per-plane order, so a wrapped operation must keep the slice count and order.
 */
package lpx.ijp.plg.color

import ij.{ ImageStack }
import ij.process.{ ColorProcessor, ImageProcessor }

import lpx.ijp.lib._
import lpx.ijp.lib.ImgF.asType
import lpx.ijp.lib.UtilImg.ist2ips

import ImgC.{ is, split }

/** to process color image channel-wise */
object ExpandColorCh {

	/** Expand RGB and recover it. */
	def withExpand (
		istSrc: ImageStack)(
		proc: ImageStack => ImageStack
	): ImageStack = {
		// The operation's result must still hold R, G, B triples in order, because Unexpander
		// reads slices three at a time.
		if (is(istSrc)) Unexpander(proc(Expander(istSrc)))
		else proc(istSrc)
	}

	/** Expand RGB and recover it(ImageProcessor). */
	def withExpandSlice (
		ipSrc: ImageProcessor)(
		proc: ImageStack => ImageStack
	): ImageProcessor =
		// The processor is wrapped as a one-slice stack, and only the first slice of the result is
		// returned.
		if (is(ipSrc)) ist2ips(Unexpander(proc(Expander(UtilImg.ip2ist(ipSrc))))).head
		else ist2ips(proc(UtilImg.ip2ist(ipSrc))).head

	/** split RGB ImageProcessor into RGB. */
	private def splitRgb (ip: ColorProcessor): (ImageProcessor, ImageProcessor, ImageProcessor) = {
		val (ipR, ipG, ipB) = split(ip)
		( asType( ipR, false ), asType( ipG, false ), asType( ipB, false ) )
	}

	/** make RGB ImageProcessor from RGB. */
	private def joinRgb (
		ipR: ImageProcessor, ipG: ImageProcessor, ipB: ImageProcessor
	): ImageProcessor = ImgC.mkRet( ipR, ipDst => {
		ipDst.setMinAndMax( 0, 255 )
		for (i <- 0 until ipR.getPixelCount) {
			// Values are rounded, then clamped to 0..255; for example 260.4 gives 255 and -3 gives
			// 0.
			val r = Math.min(Math.max(Math.round(ipR.getf(i)), 0), 255)
			val g = Math.min(Math.max(Math.round(ipG.getf(i)), 0), 255)
			val b = Math.min(Math.max(Math.round(ipB.getf(i)), 0), 255)
			// Packs the channels as 0xRRGGBB; r=1, g=2, b=3 gives 65536+512+3=66051.
			ipDst.set( i, (r << 16) + (g << 8) + b )
		}
	} )

	/** expand if RGB. */
	def expandIfRgb (ist: ImageStack): ImageStack =
		if (is(ist)) ExpandColorCh.Expander(ist) else ist

	/** expand RGB to R, G, B. */
	object Expander extends lpx.ijp.lib.ProcStk {
		override def titlePostfix = mkTitle( "expCh" )
		override def procStk (ist: ImageStack) = ImgA.mkEmptyIstRet( ist, istRet => {
			require(is(ist), "not RGB image")
			UtilImg.iterIstZSingleThr(ist, (ip, z) => {
				// Slice labels are 1-based while z is 0-based, and all three channel slices reuse
				// this label.
				val label = ist.getSliceLabel(z + 1)
				// split RGB
				val (ipR, ipG, ipB) = splitRgb(ip.asInstanceOf[ColorProcessor])
				istRet.addSlice(label, ipR)
				istRet.addSlice(label, ipG)
				istRet.addSlice(label, ipB)
			} )
		} )
	}

	/** join each R, G, B slice triple back into RGB. */
	object Unexpander extends lpx.ijp.lib.ProcStk {
		override def titlePostfix = mkTitle( "unexpCh" )
		override def procStk (ist: ImageStack) = ImgA.mkEmptyIstRet( ist, istRet => {
			val ipsSrc = ist2ips( ist )
			def getFp (z: Int, ch: Int) = asType( ipsSrc(z * 3 + ch), false )
			// Integer division drops one or two trailing slices when the size is not a multiple of
			// three.
			for (z <- 0 until ist.getSize / 3) {
				istRet addSlice (
					ist.getSliceLabel(z * 3 + 1),
					joinRgb( getFp(z, 0), getFp(z, 1), getFp(z, 2) )
				)
			}
		} )
	}
}
