package lpx.ijp.plg.stk_filter

import lpx.ijp.lib.Util.AppBase
import ij.ImageStack
import ij.process.Blitter
import lpx.ijp.lib.{Gaussian, ProcStk, ProcBase, ImgBase}
import lpx.ijp.lib.ProcTitler
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.ImgA
import lpx.ijp.plg.filter1d.Z

class MovVis(gau1: Double, gau2: Double, timeWidth: Double) extends ProcTitler
with AppBase with ProcBase with ProcStk {
  def titlePostfix = mkTitle("mv", gau1, gau2, timeWidth)

  /**
   * Moving visibility for a stack.
   * @param istSrc Source image stack.
   * @return Processed image stack.
   */
  def procStk(istSrc: ImageStack): ImageStack =
    ImgA.mkEmptyIstRet(istSrc)(istDst => {
      require(ImgBase.isStack(istSrc),"stack required")
      // The output holds n slices, and each is titled after the source slice at the same index.
      val (_,_,n) = UtilImg.dim(istSrc)
      val titles = UtilImg.ist2titles(istSrc)
      // Subtracting smoothed neighbouring slices.
      val ist = Z.subtract(1).procStk(
        UtilImg.ist2ist(istSrc,Gaussian.getBlurred(_,gau1))
      )
      // Absolute value.
      UtilImg.iterIst(ist, _.abs())
      val ipsAbsDif = UtilImg.ist2ips(ist)
      // Moving addition
      // first slice
      istDst.addSlice(titles(0),
        ImgA.dupRet(ipsAbsDif(0),false)(_.multiply(2.0)))
      // following slices
      for (z <- 0 until n - 1) {
        // Only ipsAbsDif(0) to ipsAbsDif(n - 2) are read. For n = 4 the output is 2d0, d0+d1,
        // d1+d2, 2d2: end slices have one difference, so doubling matches the two-term sums inside.
        val ip = ImgA.dupRet(ipsAbsDif(z),false)(ip => {
          if (z == n - 2) ip.multiply(2.0)
          else UtilImg.blitterInSitu(ip, ipsAbsDif(z + 1), Blitter.ADD)
        })
        istDst.addSlice(titles(z+1),ip)
      }
      // Final smoothing, multiplying by the source and scaling.
      UtilImg.iterIstZ(istDst,(ip,z) => {
        Gaussian.blurInSitu(ip,gau2)
        // Here z starts at zero while getProcessor starts at one, hence z + 1.
        UtilImg.blitterInSitu(ip,istSrc.getProcessor(z+1),Blitter.MULTIPLY)
        // A timeWidth of zero gives an infinite factor here, not an exception.
        ip.multiply(1.0/timeWidth)
      })
    })

}
