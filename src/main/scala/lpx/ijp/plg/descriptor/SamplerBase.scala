/*
 * Base for samplers that reduce each traced outline to a Polygon. The final procStk fixes the
 * pipeline: extract 8-connected chains of 255 pixels per slice, sample each chain, optionally list
 * per-polygon edge statistics and vertices, then draw into new 8-bit slices. Subclasses supply
 * only sample and a title.
 */
package lpx.ijp.plg.descriptor

import lpx.ijp.lib.ProcStk
import ij.ImageStack
import lpx.ijp.lib.ChainCodeExtractor8
import lpx.ijp.lib.ChainCode
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Img8
import lpx.ijp.lib.UtilIj

abstract class SamplerBase(drawMode: Symbol = 'none, resultWinDisp: Boolean = false) extends ProcStk {
  /**
   * None makes the outline disappear from both the listing and the output.
   */
  def sample(chain: ChainCode): Option[Polygon]
  
  override final def procStk(ist: ImageStack) = {
    val ipsSrc = UtilImg.ist2ips(ist)
    
    val polygonsStk = ipsSrc.map{ipSrc =>
      ChainCodeExtractor8.get(ipSrc, 255).flatMap{chain => sample(chain)}.toArray
    }
    
    if (resultWinDisp) {
      UtilIj.resultWin("Result-%s".format(titlePostfix),
          "z", "numPts", "avgDelta", "minDelta", "maxDelta", "coordinates")
      {resWin =>
        (polygonsStk zip polygonsStk.indices).foreach{case (polygons, z) =>
          polygons.foreach{p =>
            resWin.writeln(s"$z\t${p.numPts}\t${p.averageDelta}\t${p.minDelta}\t${p.maxDelta}\t${p.coordinatesStr}")
          }
        }
      }
    }
    
    val ipsDst = {
      // The output size comes from the first slice.
      val (numX, numY) = UtilImg.dim(ipsSrc.head)
      polygonsStk.map{polygons =>
        Img8.mkRet(numX, numY){ipDst =>
          polygons.foreach(_.drawInSitu(ipDst, drawMode))
        }
      }
    }
    
    UtilImg.ips2istWithTemplate(ipsDst, ist)
  }
}
