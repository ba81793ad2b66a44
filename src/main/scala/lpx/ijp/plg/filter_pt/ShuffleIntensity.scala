/*
 * Remaps every pixel of an 8- or 16-bit image stack through a lookup table that the subclass
 * builds from an intensity histogram and a random generator. With stkGlobal, one histogram summed
 * over all slices yields one table for the whole stack; otherwise each slice gets its own
 * histogram, table and child generator.
 */
package lpx.ijp.plg.filter_pt

import lpx.ijp.lib._
import lpx.ijp.lib.rng._
import ij._
import ij.process._

abstract class ShuffleIntensity(intMode:Symbol,stkGlobal:Boolean) extends ProcStk {
	
	require( intMode == 'byte || intMode == 'short, "unknown intMode")
	
	override final def titlePostfix = mkTitle("si",intMode,stkGlobal)
	
	/**
	 * numBin sizes both histograms and expected tables, 256 or 65536, so any pixel value is a
	 * valid index.
	 */
	private[this] final val (numBin,imgBase) : (Int,ImgBase) = intMode match {
		case 'byte	=> (256, Img8)
		case 'short	=> (65536, Img16)
	}
	
	/**
	 * Make new intensity mapping from intensity histgram.
	 */
	protected def mkNewIntensities(hist:Array[Int],rnd:RngBase) : Array[Int]
	
	final override def procStk(ist:ImageStack) : ImageStack = {
		
		intMode match {
			case 'byte	=> require(Img8.is(ist), "UINT8 image required")
			case _	=> require(Img16.is(ist), "UINT16 image required")
		}
		
		if (stkGlobal) {
			val newInts = mkNewIntensities(ist2hist(ist),RngBase())
			UtilImg.ist2ist(ist,	applyNewInts(_,newInts) )
		} else {
			// One child per slice is made up front, and slice z always uses rndChilds(z).
			val rndChilds = RngBase().makeChildren( ist.getSize )
			UtilImg.ist2istZ(ist, (ip:ImageProcessor,z:Int) => procSliWithRng(ip,rndChilds(z)) )
		}
	}
	
	protected final def procSliWithRng(ip:ImageProcessor,rnd:RngBase) : ImageProcessor =
		applyNewInts( ip, mkNewIntensities(ip2hist(ip),rnd) )
	
	@inline
	private final def applyNewInts(ip:ImageProcessor,newInts:Array[Int]) =
		imgBase.mkRet(ip){ ipDst =>
			for ( i <- 0 until ip.getPixelCount)
				// Each pixel value indexes newInts directly, so the table needs at least numBin
				// entries.
				ipDst.set(i, newInts(ip.get(i)) )
		}
	
	@inline
	private final def ip2hist(ip:ImageProcessor): Array[Int] = {
		val arr = Array.ofDim[Int](numBin)
		for ( i <- 0 until ip.getPixelCount)
			arr( ip.get(i) ) += 1
		arr
	}
	
	@inline
	private final def ist2hist(ist:ImageStack): Array[Int] = {
		val histIst = Array.ofDim[Int](numBin)
		for ( histIp <- UtilImg.mapIst(ist,	ip2hist ) ; j <- 0 until numBin ) {
			histIst(j) += histIp(j)
		}
		histIst
	}
	
}
