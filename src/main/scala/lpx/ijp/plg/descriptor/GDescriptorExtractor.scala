/*
 * Stack processor that traces 8-connected outlines of pixels valued 255 on every slice. Each
 * outline is sampled into a Polygon by the given sampler and turned into a GDescriptor by forward
 * DFT. It can list every coefficient in a result window. It then low-pass filters each descriptor,
 * rebuilds the polygon by inverse DFT and draws it into a new 8-bit slice of the source size.
 * Outlines the sampler rejects are dropped.
 */
package lpx.ijp.plg.descriptor

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.ChainCodeExtractor8
import lpx.ijp.lib.Img8
import lpx.ijp.lib.ProcStk
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilIj

class GDescriptorExtractor(
  sampler: SamplerBase,
  drawSym: Symbol = 'none,
  
  lowPassM: Double = 0,
  
  resultWinDisp: Boolean = false
) extends ProcStk {
  override def titlePostfix = mkTitle(
    "dscrGDescr",
    sampler.titlePostfix.split("@", 2).last,
    drawSym,
    lowPassM
  )
  
  /**
   * Also called by Scaler. Results keep the sampled polygon next to its descriptor, although
   * procStk here uses only the descriptor.
   */
  def ip2polygonAndDescriptors(ip: ImageProcessor): Array[(Polygon, GDescriptor)] = {
    ChainCodeExtractor8.get(ip, 255).flatMap{chain =>
      sampler.sample(chain).map{p => (p, p.getGDescriptor)}
    }.toArray
  }
  
  override def procStk(ist: ImageStack) = {
    val ipsSrc = UtilImg.ist2ips(ist)
    
    val descriptorsStk = ipsSrc.map{ipSrc =>
      ip2polygonAndDescriptors(ipSrc).map{case (p, g) => g}
    }
    
    if (resultWinDisp) {
      UtilIj.resultWin("Result-%s".format(titlePostfix),
          "z", "blobIdx", "frqIdx", "real", "imag", "power", "amplitude", "phase")
      {resWin =>
        (descriptorsStk zip descriptorsStk.indices).foreach{case (descriptors, z) =>
          (descriptors zip descriptors.indices).foreach{case (descriptor, blobIdx) =>
            val reals = descriptor.getReals
            val imags = descriptor.getImags
            val powers = descriptor.getPowers
            val amps = descriptor.getAmplitudes
            val phase = descriptor.getPhases
            reals.indices.foreach{i =>
              // One row per coefficient: slice index, outline index in extraction order, frequency
              // index, then the coefficient and its derived values.
              resWin.writeln(s"$z\t$blobIdx\t$i\t${reals(i)}\t${imags(i)}\t${powers(i)}\t${amps(i)}\t${phase(i)}")
            }
          }
        }
      }
    }
    
    val ipsDst = {
      // The output size is taken from the first slice, so the stack must have at least one slice.
      val (numX, numY) = UtilImg.dim(ipsSrc.head)
      descriptorsStk.map{descriptors =>
        Img8.mkRet(numX, numY){ipDst =>
          descriptors.foreach{descriptor =>
            descriptor.lowPass(lowPassM).toPolygon.drawInSitu(ipDst, drawSym)
          }
        }
      }
    }
    
    UtilImg.ips2istWithTemplate(ipsDst, ist)
  }
}
