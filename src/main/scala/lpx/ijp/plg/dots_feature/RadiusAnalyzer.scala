package lpx.ijp.plg.dots_feature

import lpx.ijp.lib.ProcNotShow
import ij.ImageStack
import ij.ImagePlus
import ij.process.ImageProcessor
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilIj
import scala.collection.mutable.ArrayBuffer

/** Radius analyzer with a strategy of center finder method.
  */
abstract class RadiusAnalyzer(binWidth:Double) extends ProcNotShow {
    
  /** Find centers in a slice. It's the strategy part of this analyzer.
    */
  def getCenters(ip:ImageProcessor):Array[(Int, Int)]
  
  /**
   * One Results per slice, then one table row per bin with four columns per slice.
   */
  final def proc(ist:ImageStack, imp:ImagePlus, lpl:LpxPlugIn){
    val results = UtilImg.mapIstZ(ist)(analyzeSli)
    
    val cols = Util.accArr((buf:ArrayBuffer[String]) => {
      buf ++= Array("idx", "from", "to")
      results foreach{r =>
        Array("dots", "area", "prob", "nprob") foreach {
          const => 
            // Column names end with the slice's z, in the same order the row values are written.
            buf += "%s%s" format (const, r.z)
        }
      }
    })
    
    UtilIj.resultWin("DotsFeature_RadiusAnalyzer", cols){maker =>
      // max throws on an empty sequence, so the stack needs at least one slice.
      val maxBinNum = (results map (_.bins.length)).max
      
      0 until maxBinNum foreach {i =>
        val line = results map {r =>
          val bin = r binAt i
          Array(bin.dots, bin.area, bin.prob, bin.normProb) mkString "\t"
        }
        
        // Row i covers radii i*binWidth up to (i+1)*binWidth, e.g. width 5, i 2: 10 to 15.
        maker write ("%s\t%s\t%s\t%s" format (
          i, i * binWidth, (i+1) * binWidth, line mkString "\t"
        ))
      }
    }
  }
  
  private def analyzeSli(ip:ImageProcessor, z:Int):Results = {
    val (xi, yi) = UtilImg dim ip
    val max = xi max yi
    
    // A bin is kept only while its end stays below the larger image side, e.g. side 23, width 5:
    // starts 0, 5, 10, 15.
    val bins = Util.addStream(0.0, binWidth) takeWhile (_ + binWidth < max) map {rStart =>
      analyzeAtWidth(ip, rStart, rStart + binWidth)
    }
    
    ResultAtBin makeResults (z, bins toArray)
  }
  
  
  /** Takes that slice to analyze, and the start and stop width of a bin.
    * Within these constraints the feature is measured in 2 general steps:
    * - First I generate an array dxdys of x and y displacements from the radius range.
    * - Then I take each center found by getCenters, and for each such center
    *   I scan pixels using the dxdys displacements.
    */
  private def analyzeAtWidth(ip:ImageProcessor, rStart:Double, rStop:Double):ResultAtBin = {
    val rStartSq = rStart * rStart
    val rStopSq = rStop * rStop
    
    //generate dxdys
    val dxdys = Util.accArr {acc:ArrayBuffer[(Int, Int)] =>
      // The square from -rStop to rStop holds every offset closer than rStop.
      val lo = -(rStop.floor.toInt)
      val hi = rStop.ceil.toInt
      
      for(y <- lo to hi; x <- lo to hi){
        // The center pixel itself is never counted, even in the bin starting at 0.
        if(x != 0 || y != 0){
          //ensure it will be on one of the rings (by radius)
          val sq = (x*x + y*y)
          // Half-open range in squared distance, so each offset falls in exactly one bin.
          if(sq >= rStartSq && sq < rStopSq){
            acc += ((x, y))
          }
        }
      }
    }
    
    //for each center scan the ring
    getCenters(ip).foldLeft(ResultAtBin.empty){case (acc, (cx, cy)) =>
      // Rings of different centers are summed, so a pixel near several centers counts once for
      // each.
      acc + analyzeRing(ip, cx, cy, dxdys)
    }
  }
  
  /** The inner most method finally, takes image and pixel to analyze and the displacement array.
    */
  private def analyzeRing(
    ip:ImageProcessor, cx:Int, cy:Int, dxdys:Array[(Int, Int)]
  ):ResultAtBin = {
    val (numX, numY) = UtilImg dim ip
    
    dxdys.foldLeft(ResultAtBin.empty){case (acc, (dx, dy)) =>
      val x = cx + dx
      val y = cy + dy
      
      // Offsets outside the image add neither dot nor area.
      if(x<0 || x>=numX || y<0 || y>=numY){
        acc
      }else{
        // Any nonzero pixel value counts as a dot.
        ip get (x, y) match {        
          case 0 => acc + ResultAtBin.black
          case _ => acc + ResultAtBin.white
        }
      }
    }
  }
}
