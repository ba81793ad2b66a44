/*
 * Strategies that turn the slice array and an index z into one output slice, or None, through
 * CorrMap.procSliToSli.
 */
package lpx.ijp.plg.corr_map

import lpx.ijp.lib.ImgPrj
import lpx.ijp.lib.UtilImg
import ij.process.ImageProcessor

private trait IpsToSli {
  def apply(corrMap: CorrMap, ips: Array[ImageProcessor], z: Int): Option[ImageProcessor]
}

private object IpsToSli {
  
  /** average of the correlations between all slice pairs z apart */
  object DeltaT extends IpsToSli {
    def apply(corrMap: CorrMap, ips: Array[ImageProcessor], z: Int) = z match {
      // With lag 0 there is no output, so n slices give at most n-1.
      case 0 => None
      case _ => {
        // For 5 slices and z=2, this pairs (0,2), (1,3) and (2,4), then averages the three maps
        // per pixel.
        val ipsDst = (for (z0 <- 0 until ips.size - z) yield
          corrMap.procSliToSli(ips(z0), ips(z0+z))).toArray
        Some(ImgPrj.procStk(UtilImg.ips2ist(ipsDst), ImgPrj.avg))
      }
    }
  }

  /** compare all slices to the first slice */
  object From0 extends IpsToSli {
    def apply(corrMap: CorrMap, ips: Array[ImageProcessor], z: Int): Option[ImageProcessor] = {
      // At z=0 the first slice is compared to itself.
      Some(corrMap.procSliToSli(ips(0), ips(z)))
    }
  }

  /** compare all neighboring slices */
  object Neighbor extends IpsToSli {
    def apply(corrMap: CorrMap, ips: Array[ImageProcessor], z: Int) = z match {
    	// The last slice has no successor.
    	case x if x == ips.size - 1 => None
    	case _ => Some(corrMap.procSliToSli(ips(z),  ips(z+1)))
    }
  }
}
