/*
 * Computes correlation maps with Hartley transforms: two transformed images are
 * conjugate-multiplied, inverse-transformed and quadrant-swapped so zero lag sits at the centre.
 * Images not of power-of-two size pass through TwoPowered first. Stack modes pair slices as self,
 * consecutive, against slice zero, or averaged over all pairs at each lag.
 */
package lpx.ijp.plg.stics

import ij.ImageStack
import ij.process.Blitter
import ij.process.ImageProcessor
import lpx.ijp.lib._
import lpx.ijp.plg.filter2d.TwoPowered

/* Spatial or spatiotemporal image correlation spectroscopy.
 */
object Stics {
  def procStkNeighbor(ist: ImageStack) = {
    val fhts = getFhtArr(ist)
    // Yields size-1 slices; output z correlates input slices z and z+1.
    UtilImg mkIst (ist.getSize - 1, z => (procSli2n(fhts(z), fhts(z + 1)), (z + " to " + (z + 1))))
  }

  def procStkFrom0(ist: ImageStack) = {
    val fhts = getFhtArr(ist)
    UtilImg mkIst (ist.getSize - 1, z => (procSli2n(fhts(0), fhts(z + 1)), ("0 to " + (z + 1))))
  }

  def procStkDeltaT(ist: ImageStack) = {
    val fhts = getFhtArr(ist)
    val numZ = ist.getSize

    // E.g. 4 slices: lag 1 averages pairs (0,1),(1,2),(2,3); lag 3 uses only (0,3).
    UtilImg mkIst (numZ - 1, z => {
      val dz = z + 1
      val ipAcc = ImgF mk fhts(0)
      var zA = 0; while (zA < numZ - dz) {
        UtilImg.blitterInSitu(ipAcc, procSli2n(fhts(zA), fhts(zA + dz)), Blitter.ADD)
        zA += 1
      }
      ipAcc multiply 1.0 / (numZ - dz)
      (ipAcc, dz.toString)
    })
  }

  def procStkOther(ip: ImageProcessor, istOther: ImageStack) = {
    val ip2n = TwoPowered.init procSli ip
    UtilImg ist2ist (TwoPowered.init procStk istOther, procSliOther(ip2n, _: ImageProcessor))
  }
  private def procSliOther(ipA: ImageProcessor, ipB: ImageProcessor) = {
    procSli2n(get2n(ipA), get2n(ipB))
  }

  def procStkSelf(ist: ImageStack) = {
    UtilImg ist2ist (TwoPowered.init procStk ist, procSliSelf _)
  }

  def procSliSelf(ip: ImageProcessor) = {
    val ip2n = get2n(ip)
    procSli2n(ip2n, ip2n)
  }

  private def procSli2n(fhtA: Fht, fhtB: Fht) = {
    val result = fhtA conjugateMultiply fhtB
    result setShowProgress false
    result.inverseTransform
    // Moves zero lag from the corner to the image centre.
    result.swapQuadrants
    result
  }
  private def procSli2n(ipA: ImageProcessor, ipB: ImageProcessor): ImageProcessor = {
    val fhtA = new Fht(ipA); fhtA transform;
    // The same instance means autocorrelation, so only one transform is needed.
    if (ipA == ipB) {
      procSli2n(fhtA, fhtA)
    } else {
      val fhtB = new Fht(ipB); fhtB transform;
      procSli2n(fhtA, fhtB)
    }
  }

  private def get2n(ip: ImageProcessor) = {
    if (TwoPowered isTwoPoweredIp ip) ip
    else TwoPowered.init procSli ip
  }

  private def getFhtArr(ist: ImageStack) = {
    val fhtArr = Array.ofDim[Fht](ist.getSize)
    // Only slice 1 is tested since stack slices share dimensions; tables built once from it are
    // reused by every slice's transform.
    val is2n = TwoPowered isTwoPoweredIp (ist getProcessor 1)
    val tbl = new Fht(if (is2n) ist getProcessor 1 else TwoPowered.init procSli (ist getProcessor 1))
    tbl prepareTables ()

    UtilImg iterIstZ (ist, (ip, z) => {
      val fht = new Fht(if (is2n) ip else (TwoPowered.init procSli ip))
      fht prepareTables tbl
      fht transform;
      fhtArr(z) = fht
    })
    fhtArr
  }
}
