/*
 * Holds the Fourier coefficients of a closed point sequence. It derives power, amplitude and phase
 * for each coefficient, can zero the high frequencies, and rebuilds a Polygon by inverse DFT.
 */
package lpx.ijp.plg.descriptor

import lpx.ijp.lib.Util
import scala.collection.mutable.ArrayBuffer

class GDescriptor(reals: Array[Double], imags: Array[Double]) {
  val size = reals.size
  
  def getReals = reals
  def getImags = imags
  
  def getPowers = {
    reals.indices.map(i => 
      reals(i) * reals(i) + imags(i) * imags(i)
    ).toArray
  }
  
  def getAmplitudes = {
    getPowers.map(v => math.sqrt(v))
  }
  
  def getPhases = {
    reals.indices.map(i =>
      scala.math.atan2(imags(i), reals(i))
    ).toArray
    
  }
  
  /**
   * Keeps the lowest ceil(M) coefficients at each end of the array, the positive and negative
   * frequencies, and zeroes the rest. A negative M is a fraction of the size: -0.5 with size 20
   * becomes 5, which keeps indices 0–4 and 15–19.
   */
  def lowPass(givenM: Double): GDescriptor = {
    if (givenM == 0) return this
    if (givenM < 0) return lowPass(-givenM / 2 * size)
    
    val newReals = new Array[Double](size)
    val newImags = new Array[Double](size)
    // The cap at size/2 keeps the two ends from overlapping. With size 5, at most indices 0, 1, 3
    // and 4 survive, and index 2 is always zero.
    val end = scala.math.min(scala.math.ceil(givenM).toInt, size / 2)
    for (i <- 0 until end) {
      newReals(i) = reals(i)
      newImags(i) = imags(i)
      newReals(size - i - 1) = reals(size - i - 1)
      newImags(size - i - 1) = imags(size - i - 1)
    }
    new GDescriptor(newReals, newImags)
  }
  
  def toPolygon: Polygon = {
    val outReals = new Array[Double](size)
    val outImags = new Array[Double](size)
    Dft.computeDft(true, reals, imags, outReals, outImags)
    
    val (xs, ys) = Util.accArr{(accX: ArrayBuffer[Double], accY: ArrayBuffer[Double]) =>
      (outReals zip outImags).foreach{case (real, imag) => 
        accX += real
        accY += imag
      }
    }
    
    new Polygon(xs, ys)
  }
}
