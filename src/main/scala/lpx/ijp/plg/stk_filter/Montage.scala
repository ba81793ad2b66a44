/*
 * Converts an image stack between separate slices and montages of tiled slices. The signs of the
 * constructor arguments pick the direction: a positive givenX tiles the slices into grids, and
 * otherwise each montage slice is split back into tiles. procStk first derives the tile counts and
 * the output size. It then maps each original slice to a tile offset and a montage slice, and
 * copies its pixels one by one.
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack
import ij.process.ImageProcessor

import lpx.ijp.lib.{ ProcStk, UtilImg }
import lpx.ijp.lib.ImgBase

class Montage(givenX:Int, givenY:Int, givenZ:Int, zFirst:Boolean) extends ProcStk {

	require((givenX != 0) && (givenY != 0), "ambiguous option: givenX, givenY")

	override def titlePostfix = mkTitle("montage", givenX, givenY, givenZ, zFirst)

	/**
	 * Rounds the division up for positive operands, e.g. divCeiling(10, 4) gives 3.
	 */
	private def divCeiling(a:Int, b:Int) = {
		val div = a / b
		if ((a % b) == 0) div else (div + 1)
	}
	
	override def procStk(ist:ImageStack) : ImageStack = {
		val ipsSrc = UtilImg.ist2ips(ist)
		val (dimX, dimY, dimZ) = UtilImg.dim(ipsSrc)
		
		// positive givenX: tile slices into a montage; otherwise split a montage back into slices
		val (tileX, tileY, tileZ, fromX) = if (givenX > 0) {
			// Without a positive givenZ, the montage count is the slices divided by the tiles per
			// montage, rounded up: 10 slices on 2x2 tiles need 3 montages.
			if (givenZ <= 0) (givenX, givenY.abs, divCeiling(dimZ, givenX * givenY.abs), true)
			else (givenX, givenY.abs, givenZ.abs, true)
		} else {
			require((givenY != 0) && (givenZ != 0), "ambiguous option: givenY, givenZ")
			(givenX.abs, givenY.abs, givenZ.abs, false)
		}
		
		val (dstX, dstY, dstZ) = if (fromX) {
			(dimX * tileX, dimY * tileY, tileZ)
		} else {
			(dimX / tileX, dimY / tileY, tileX * tileY * tileZ)
		}
		
		val ipsDst = ImgBase(ist).mk(dstX, dstY, dstZ)
		
		val (orgNumX, orgNumY, orgNumZ, mtgNumX, mtgNumY, mtgNumZ) = if (fromX) {
			(dimX, dimY, dimZ, dstX, dstY, dstZ)
		} else {
			(dstX, dstY, dstZ, dimX, dimY, dimZ)
		}
		
		// With zFirst, consecutive slices fill the montage slices before the tiles: with tileZ 3
		// and tileX 2, orgZ 4 gives rest 1, so tile column 1, row 0, montage slice 1.
		def getMontagedLoc(orgZ:Int) : (Int, Int, Int) = {
			if (zFirst) {
				val rest : Int = orgZ / tileZ
				((rest % tileX) * orgNumX, (rest / tileX) * orgNumY, orgZ % tileZ)
			} else {
				val mod : Int = orgZ % (tileX * tileY)
				((mod % tileX) * orgNumX, (mod / tileX) * orgNumY, orgZ / (tileX * tileY))
			}
		}
		
		val copySlice = if (fromX) {
			(orgZ:Int, mtgX:Int, mtgY:Int, mtgZ:Int) => {
				val ipOrg = ipsSrc(orgZ)
				val ipMtg = ipsDst(mtgZ)
				for (y <- 0 until orgNumY; x <- 0 until orgNumX) {
					ipMtg.set(mtgX + x, mtgY + y, ipOrg.get(x, y))
				}
			}
		} else {
			(orgZ:Int, mtgX:Int, mtgY:Int, mtgZ:Int) => {
				val ipMtg = ipsSrc(mtgZ)
				val ipOrg = ipsDst(orgZ)
				for (y <- 0 until orgNumY; x <- 0 until orgNumX) {
					ipOrg.set(x, y, ipMtg.get(mtgX + x, mtgY + y))
				}
			}
		}
		
		for (orgZ <- 0 until orgNumZ) {
			val (mtgX, mtgY, mtgZ) = getMontagedLoc(orgZ)
			copySlice(orgZ, mtgX, mtgY, mtgZ)
		}
		
		return UtilImg ips2ist ipsDst
	}
}
