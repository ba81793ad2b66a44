package lpx.ijp.plg.texture_glcm

import ij._
import ij.process.ImageProcessor
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcNotShow
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg

/**Calculate features and show in Result window.
 * 
 * @param stkGlobal	calculate feature for each stack, or each slice 
 * @param dx		displacements in x direction
 * @param dy		displacements in y direction
 */
final class ToResultWin(stkGlobal:Boolean, dx:Int, dy:Int) extends ProcNotShow {
  /**
   * stkGlobal pools all slices into one matrix; otherwise each slice gets its own block headed by
   * z.
   */
  override def proc(ist:ImageStack, imp:ImagePlus, lpl:LpxPlugIn):Unit = {
    UtilIj.resultWin("Glcm_ToResultWin"){(maker:UtilIj.ResultWinMaker) => {
      if (stkGlobal) {
        maker.writeln("stack, dx: %s, dy: %s".format(dx, dy))
        // The same counts result for (dx, dy) and (-dx, -dy), since Glcm counts each pair both
        // ways.
        writeResult(maker, Glcm.procStk(ist, dx, dy))
      } else {
        UtilImg.iterIstZSingleThr(ist){(ip:ImageProcessor, z:Int) => {
          maker.writeln("z: %s, dx: %s, dy: %s".format(z, dx, dy))
          writeResult(maker, Glcm.procSli(ip, dx, dy))
        }}
      }
    }}
  }
  private def writeResult(maker:UtilIj.ResultWinMaker, glcm:Glcm):Unit = {
    maker.writeln("Angular Second Moment: " + glcm.asm)
    maker.writeln("Contrast: " + glcm.contrast)
    maker.writeln("Correlation: " + glcm.correlation)
    maker.writeln("Inverse Difference Moment: " + glcm.idm)
    maker.writeln("Entropy: " + glcm.entropy)
  }
}
