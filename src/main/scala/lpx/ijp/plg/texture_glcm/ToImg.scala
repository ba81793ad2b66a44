/*
 * Helpers for the pyramid processors. getSizes plans each level's size, resize scales slices to
 * it, getGlcmsAtBasicRelations builds that level's four directional matrices, and writeFeatures
 * prints one column per call.
 */
package lpx.ijp.plg.texture_glcm

import ij.process.ImageProcessor
import scala.collection.mutable.ArrayBuffer
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilIj

object ToImg {
  def resize(
    ipsSrc:Array[ImageProcessor], size:(Int, Int)
  ):Array[ImageProcessor] = ipsSrc.map{ip => {
    ip.setInterpolate(true)
    ip.resize(size._1, size._2)
  }}
  /**
   * The order N, NE, E, SE must match the angle names and the row offsets the processors write to.
   */
  def getGlcmsAtBasicRelations(ips:Array[ImageProcessor]):Array[Glcm] = Util.accArr{(acc:ArrayBuffer[Glcm]) => {
    val ist = UtilImg.ips2ist(ips)
    acc += Glcm.procStk(ist,  0, -1) // north
    acc += Glcm.procStk(ist,  1, -1) // north east
    acc += Glcm.procStk(ist,  1,  0) // east
    acc += Glcm.procStk(ist, +1, +1) // south east
  }}
  def writeFeatures(maker:UtilIj.ResultWinMaker, ipFeature:ImageProcessor):Unit = {
    val (numX, numY) = UtilImg.dim(ipFeature)
    for (x <- 0 until numX) {
      maker.writeCols{for(y <- 0 until numY) yield ipFeature.getf(x, y).toString}
    }
  }
  /**
   * Each level's size is the full size times shrink^level, and shrinks by at least one pixel per
   * step. Example: 20×12 with shrink 0.5 and maxLevel 0 gives (20,12), (10,6), (5,3), then stops
   * at (3,2).
   */
  def getSizes(numX:Int, numY:Int, maxLevel:Int, shrink:Double):Array[(Int, Int)] = Util.accArr{(acc:ArrayBuffer[(Int, Int)]) => {
    def nextShrink(maxPix:Int, prevPix:Int, level:Int):Int = Math.min(
      Math.round(maxPix * Math.pow(shrink, level)).asInstanceOf[Int], prevPix - 1
    )
    val maxLevelAbs = maxLevel.abs
    acc += ((numX, numY))
    if (maxLevelAbs != 1) {
      var (curLevel, curX, curY) = (1, nextShrink(numX, numX, 1), nextShrink(numY, numY, 1))
      while (curX >= 3 && curY >= 3 && (maxLevelAbs == 0 || curLevel < maxLevelAbs)) {
        acc += ((curX, curY))
        curLevel += 1
        // A negative maxLevel keeps the last size once the next would fall below 3, so the list is
        // padded up to |maxLevel| entries.
        if (maxLevel >= 0) {
          curX = nextShrink(numX, curX, curLevel)
          curY = nextShrink(numY, curY, curLevel)
        } else {
          val (nextX, nextY) = (
            nextShrink(numX, curX, curLevel),
            nextShrink(numY, curY, curLevel)
          )
          if (nextX >= 3 && nextY >= 3) {
            curX = nextX
            curY = nextY
          }
        }
      }
    }
  }}
}
