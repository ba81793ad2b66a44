/*
 * Turns a colour slice into a per-pixel probability map. It splits the slice into red, green and
 * blue, scales each selected channel from 0–255 to 0–1, and merges them with the and/or rule of
 * the chosen model. With three channels, the first two are merged and then the third.
 */
package lpx.ijp.plg.band_scatter

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.ProcConv

import ij.process.ImageProcessor

class PreprocessProb(
	probMode: Symbol,
	probModel: Symbol,
	useR: Boolean, useG: Boolean, useB: Boolean
	) extends ProcConv {
	import ImgF.{mkRet => mkRetF, mk => mkF}
	private type IP = ImageProcessor
	
	override def titlePostfix = mkTitle("ppp", probMode, probModel, useR, useG, useB)
	
	private val flags = Array(useR, useG, useB)
	/**
	 * Number of selected channels, which picks the branch taken in procSli.
	 */
	private val numTrue = flags count { _ == true }
	
	/**
	 * Only 'inclusive and 'independent are accepted; any other symbol throws a MatchError when the
	 * object is built.
	 */
	private val probModelObj: PreprocessProbModelTrait = probModel match {
		case 'inclusive => PreprocessProbInclusive
		case 'independent => PreprocessProbIndependent
	}
	
	/**
	 * Folds left as (A op B) op C, so 'and under the independent model gives a*b*c.
	 */
	private def probAndIpIpIp(ipA:IP, ipB:IP, ipC:IP) = probModelObj.probAndIpIp(probModelObj.probAndIpIp(ipA, ipB), ipC)
	private def probOrIpIpIp(ipA:IP, ipB:IP, ipC:IP) = probModelObj.probOrIpIp(probModelObj.probOrIpIp(ipA, ipB), ipC)
	/**
	 * For example, a channel value of 51 becomes 0.2.
	 */
	private def scaleTo01(ipSrc:IP) = {
		mkRetF(ipSrc){ ipDst =>
			for (i <- 0 until ipSrc.getPixelCount)
				ipDst.setf(i, ipSrc.getf(i) / 255.0f)
		}
	}
	override def procSli(ipSrc: IP) = {
		numTrue match {
			case 0 =>
				// With no channel selected, the slice is not split.
				mkF(ipSrc)
			case _ =>
				val (ipSrcR, ipSrcG, ipSrcB) = ImgC split ipSrc
				// first selected channel, in R, G, B order
				def getAlphaChannel = {
					require(numTrue >= 1)
					scaleTo01( if (useR) ipSrcR else if (useG) ipSrcG else ipSrcB )
				}
				// second selected channel
				def getBetaChannel = {
					require(numTrue >= 2)
					// Flags R,B or G,B pick blue here; only R,G picks green.
					scaleTo01( if (useR && useG) ipSrcG else ipSrcB )
				}
				// third selected channel, only when all three are used
				def getGammaChannel = {
					require(numTrue == 3)
					scaleTo01( ipSrcB )
				}
				numTrue match {
					case 1 =>
						getAlphaChannel
					case 2 =>
						probMode match {
							case 'and => probModelObj.probAndIpIp(getAlphaChannel, getBetaChannel)
							case 'or => probModelObj.probOrIpIp(getAlphaChannel, getBetaChannel)
						}
					case 3 =>
						probMode match {
							case 'and => probAndIpIpIp(getAlphaChannel, getBetaChannel, getGammaChannel)
							case 'or => probOrIpIpIp(getAlphaChannel, getBetaChannel, getGammaChannel)
						}
				}
		}
	}
}
