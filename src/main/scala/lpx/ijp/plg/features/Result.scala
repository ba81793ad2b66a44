/*
 * Holds feature names and float values in two buffers that add keeps index-aligned. Results can be
 * filtered, concatenated, trimmed or mapped. genEmptyIst builds one slice per feature, titled by
 * name, and the drawTo methods write value i into slice i+zPad at a pixel or over a rectangle.
 */
package lpx.ijp.plg.features

import java.awt.Rectangle
import scala.collection.mutable.ArrayBuffer

import ij.ImageStack
import ij.process.ImageProcessor

import lpx.ijp.lib.UtilImg

class Result(
  val names : ArrayBuffer[String] = new ArrayBuffer[String](),
  val values : ArrayBuffer[Float] = new ArrayBuffer[Float]()
) {

  def add(name:String, value:Float) = {
    names append name
    appendValue(value)
    this
  }

  def add(name:String, value:Double) : Result = {
    this.add(name, value.toFloat)
  }

  def empty : Result = {
    new Result()
  }

  /**
   * Keeps entry i where pattern(i) is true; this.empty preserves the subclass.
   */
  def filterByBooleans(pattern : Array[Boolean]) : Result = {
    val newResult = this.empty
    pattern.zipWithIndex.foreach{ case(flag, i) => {
      if (flag) {
        newResult.add( names(i), values(i))
      }
    }}
    newResult
  }

  /**
   * Mutates this result and returns it.
   */
  def concatInSitu(otherResult:Result) = {
    names ++= otherResult.names
    values ++= otherResult.values
    this
  }

  final def size = values.size
  final def apply(i:Int) = values(i)
  final def update(i:Int, v:Float) = {
    values(i)=v
  }

  final def drop(n:Int) : Result = {
    // drop(2) on [a,b,c] keeps only c.
    new Result(names.drop(n), values.drop(n))
  }

  /**
   * The new result shares this result's names buffer.
   */
  def mapValues(cb : (Float) => Float) : Result = {
    new Result(
      names,
      values.map(cb(_))
    )
  }

  /**
   * Titles repeat names per copy: names [a,b] with times 2 give slices a,b,a,b.
   */
  final def genEmptyIstTimes(ipBase:ImageProcessor, times:Int) : ImageStack = {
    val titles = Array.fill(times){ names.toArray }.flatten
    UtilImg.ips2ist(
      UtilImg.ist2ips(
        UtilImg.createIstByDup(ipBase, size*times)
      )
      , titles
    )
  }

  final def genEmptyIst(ipBase:ImageProcessor) : ImageStack = {
    UtilImg.ips2ist(UtilImg.ist2ips(UtilImg.createIstByDup(ipBase, size)), names.toArray)
  }

  /**
   * zPad offsets the slice index, so several results can fill one stack in sequence.
   */
  final def drawToIpsWithZPad(ips:Array[ImageProcessor], x:Int, y:Int, zPad:Int) {
    for(i<-0 until size) {
      ips(i+zPad).setf(x, y, values(i))
    }
  }

  final def drawToIstWithZPad(ist:ImageStack, x:Int, y:Int, zPad:Int) {
    drawToIpsWithZPad(UtilImg.ist2ips(ist), x, y, zPad)
  }

  final def drawToIst(ist:ImageStack, x:Int, y:Int) {
    drawToIstWithZPad(ist, x, y, 0)
  }

  final def drawToIstWithZPad(ist:ImageStack, rect:Rectangle, zPad:Int) {
    val ips = UtilImg.ist2ips(ist)
    val x0 = rect.x
    val y0 = rect.y
    // Bounds are inclusive: rectangle (2,3,4,2) fills x 2..5 and y 3..4.
    val x1 = rect.x + rect.width -1
    val y1 = rect.y + rect.height-1
    for(i<-0 until size) {
      val v = values(i)
      val ip = ips(i+zPad)
      for(y<-y0 to y1; x<-x0 to x1) {
        ip.setf(x, y, v)
      }
    }
  }

  final def drawToIst(ist:ImageStack, rect:Rectangle) {
    drawToIstWithZPad(ist, rect, 0)
  }

  /**
   * Adds a value without a name; NonamedResult stores values only through this.
   */
  def appendValue(value:Float) {
    values append value
  }
}
