/*
 * Stores per-slice circle lists as text and turns them back into image stacks. saveTo writes a
 * header "# numX numY numZ", then one CenterInfo.toLine per circle tagged with its slice index.
 * loadFrom parses that same layout into per-slice arrays. mkIst paints each slice's circles into a
 * fresh float image of the given size.
 */
package lpx.ijp.plg.fit_circle

import scala.Array.canBuildFrom
import scala.collection.mutable.ArrayBuffer

import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg

object DataFile {
	def saveTo(
			numX: Int, numY: Int, numZ: Int,
			centerInfosStk: Array[Array[CenterInfo]],
			dstFilename: String) =
		UtilFile.withWriter(dstFilename, false){ pw =>
			pw.println("# %s %s %s # LpxFitCircle".format(numX, numY, numZ))
			// Slices are written in stack order, so the z values in the lines never decrease.
			for((cis, z) <- centerInfosStk.zipWithIndex; ci <- cis) {
				require(z < numZ, "invalid z")
				pw.println(ci.toLine(z))
			}
		}

	def loadFrom(srcFilename: String) = {
		val lines = UtilFile.file2lines(srcFilename)
		// The first header field is the "#" marker, so the dimensions come from fields 1 to 3.
		val flds = lines(0).split("[ \t]+")
		val numX = flds(1).toInt
		val numY = flds(2).toInt
		val numZ = flds(3).toInt
		val cisStk = Array.fill(numZ){ new ArrayBuffer[CenterInfo] }
		lines.drop(1).foreach { l =>
			val flds = l.split("[ \t]+")
			val x = flds(0).toInt
			val y = flds(1).toInt
			val z = flds(2).toInt
			val radius = flds(3).toFloat
			val refPixs = flds.drop(4).map { fld =>
				// Each field after the fourth is x/y/value, as RefPix.toFld writes it.
				val refPixFlds = fld.split("/")
				val refPixX = refPixFlds(0).toInt
				val refPixY = refPixFlds(1).toInt
				val refPixValue = refPixFlds(2).toFloat
				RefPix(refPixX, refPixY, refPixValue)
			}
			// A line whose z is negative or not below numZ throws an index error.
			cisStk(z) += new CenterInfo(x, y, radius, refPixs)
		}
		(numX, numY, numZ, cisStk.map{_.toArray})
	}

	def mkIst(
			numX: Int, numY: Int, numZ: Int,
			centerInfosStk: Array[Array[CenterInfo]],
			drawTgt: Symbol, drawVal: Symbol, drawNormalize: Symbol) =
		UtilImg.genIst { istDstAcc: ArrayBuffer[(ImageProcessor, String)] =>
			for(cis <- centerInfosStk) {
				val ipDst = ImgF.mk(numX, numY)
				cis.foreach(_.drawInSitu(ipDst, drawTgt, drawVal, drawNormalize))
				istDstAcc += Tuple2(ipDst, "")
			}
		}
}
