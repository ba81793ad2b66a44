/*
 * Computes a granulometry curve for an 8-bit stack by opening it at radii from minRadius to
 * maxRadius in step increments and summing pixel values after each opening. proc measures either
 * the whole stack or each slice on its own, and output writes one table row per radius, with an
 * optional plot. measureStk starts the tail-recursive iter with the sum at minRadius and a density
 * of 0. iter carries the previous sum, so each density is the drop between neighbouring radii
 * relative to the unopened sum.
 */
package lpx.ijp.plg.granulometry

import lpx.ijp.lib.UtilImg
import lpx.ijp.plg.filter2d.IjMax
import lpx.ijp.plg.filter2d.IjMin
import scala.annotation.tailrec
import ij.ImagePlus
import ij.ImageStack
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilIj

/**
 * Granulometry by morphological opening: the relative loss of pixel sum
 * for each opening radius gives the density distribution of grain sizes.
 */
final class Granulometry(
  minRadius:Float, maxRadius:Float, step:Float, stkGlobal:Boolean, dispPlot:Boolean
) extends ProcNotShow {
  def proc(ist:ImageStack, imp:ImagePlus, lpl:LpxPlugIn) {
    // With stkGlobal there is one Result for the whole stack; otherwise each slice becomes a
    // one-slice stack, and its index in the results is written as z.
    val results = if(stkGlobal) Array(measureStk(ist)) else UtilImg.mapIst(ist, {ip => measureStk(UtilImg.ip2ist(ip))})
    output(imp.getTitle, results)
  }

  private def output(impTitle:String, results:Array[Result]) {
    val resultWinMaker = UtilIj.resultWin("Granulometry", "z", "radius", "density") {_ =>
    }
    
    def writeResult(z:Int, res:Result) {
	  0 until res.size foreach {i =>
	    resultWinMaker.writeln("%s	%s	%s".format(z, res.radiusArr(i), res.densityArr(i)))
	  }
    }
    
	def plot(z:Int, res:Result) {
      UtilIj.plot2d(
        title = "%s density distribution %s".format(impTitle, z),
        xLabel = "radius of morphological opening",
        yLabel = "relative density",
        arrX = res.radiusArr.map(_.toDouble), 
        arrY = res.densityArr.map(_.toDouble)
      ).show
    }
    
    @tailrec def iter(z:Int) {
      if(z < results.size) {
        val res = results(z)
        writeResult(z, res)
        if(dispPlot) {
          plot(z, res)
        }
        iter(z+1)
      }
    }
    
    iter(0)
  }
  
  private def measureStk(ist:ImageStack) = {
    val orgPixSum = getPixSum(ist)
    iter(minRadius+step, radius2pixSum(minRadius, ist), List(minRadius), List(0), ist, orgPixSum)
  }
  
  private def getPixSum(ist:ImageStack) = {
    var sum = 0L
    UtilImg.iterIstZSingleThr(ist){(ip, z) =>
      val hist = ip.getHistogram
      // Each of the 256 gray levels is weighted by its pixel count, so sum is the total intensity.
      0 until 256 foreach {i => sum += i.toLong * hist(i)}
    }
    sum
  }
  
  private def morphologicalOpen(ist:ImageStack, radius:Float) = {
    new IjMax(radius).procStk(new IjMin(radius).procStk(ist))
  }
  
  private def radius2pixSum(r:Float, ist:ImageStack) = getPixSum(morphologicalOpen(ist, r))
  
  // Density at radius r: pixel sum removed by the opening, relative to the original pixel sum
  @tailrec private def iter(
    r:Float, prePixSum:Float, rads:List[Float], densities:List[Float], ist:ImageStack, orgPixSum:Long
  ):Result = if(r > maxRadius || prePixSum <= 0) {
    new Result(rads.reverse.toArray, densities.reverse.toArray)
  } else {
    val pixSum = radius2pixSum(r, ist)
    // Example: with an original sum of 1000 and sums of 900 at r=1 and 600 at r=2, the densities
    // are 0.1 and 0.3.
    val d = (prePixSum - pixSum) / orgPixSum
    iter(r+step, pixSum, r :: rads, d :: densities, ist, orgPixSum)
  }
  }
