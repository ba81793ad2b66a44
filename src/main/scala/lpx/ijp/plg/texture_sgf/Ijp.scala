/*
 * Interactive plugin that computes the slice-based texture features of the current grayscale image
 * and lists them in a result window. An area ROI, if present, is painted into a mask and the image
 * is masked with it. Without one, a mask is made from the image and inverted. After the user
 * confirms numSlice, the image is cut into a stack of binary threshold slices, which is shown and
 * then summarized by TextureSgf.calc against the mask.
 */
package lpx.ijp.plg.texture_sgf

import lpx.ijp.lib.Img8
import lpx.ijp.lib.ProcNotShowUtil
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.plg.roi_util.Painter
import lpx.ijp.lib.UtilRoi

object Ijp extends LpxPlugIn {
  private val numSlice = arg("numSlice", 16)
  def config(argStr: String) = runWithGray { imp =>
    val ip = imp.getProcessor
    // ups is only the label shown in the input dialog, telling the user whether the ROI mask was
    // applied.
    val (ups, ipMask, ipProc) = UtilRoi.getAreaRoi(imp) match {

      case Some(roi) =>
        val ipMask = new Painter(roi).mask(ip)
        val ipTgt = Painter.applyMaskByImg(ip, ipMask, 0)

        ("mask used", ipMask, Img8.asType(ipTgt, true))

      case None =>
        // Same pattern TextureSgf.calc uses when it is given no mask.
        val ipMask = Img8.mk(ip)
        ipMask.invert

        ("mask not used", ipMask, Img8.asType(ip, true))

    }

    input(arg(ups), numSlice)

    // Checked after input because the dialog can change numSlice.
    assert(numSlice() >= 2 && numSlice() <= 255, "numSlice over")

    ProcNotShowUtil { () =>
      val istBin = TextureSgf.getBinStack(Img8.asType(ipProc, true), numSlice())
      UtilImg.show(istBin, "binStk")

      val sgf = TextureSgf.calc(istBin, Img8.asType(ipMask, true))
      // Each row is a feature name followed by the four Stat values, so it lines up with the five
      // header columns.
      UtilIj.resultWin("TextureSgf", Seq("name", "maximum", "average", "sampleMean", "sampleSd"))(maker => {
        maker writeln "noc0" + '\t' + sgf.noc0.tabSepStr
        maker writeln "noc1" + '\t' + sgf.noc1.tabSepStr
        maker writeln "wIrgl0" + '\t' + sgf.wIrgl0.tabSepStr
        maker writeln "wIrgl1" + '\t' + sgf.wIrgl1.tabSepStr
        maker writeln "disp0" + '\t' + sgf.disp0.tabSepStr
        maker writeln "disp1" + '\t' + sgf.disp1.tabSepStr
        maker writeln "inrt0" + '\t' + sgf.inrt0.tabSepStr
        maker writeln "inrt1" + '\t' + sgf.inrt1.tabSepStr
        maker writeln "tArea0" + '\t' + sgf.tArea0.tabSepStr
        maker writeln "tArea1" + '\t' + sgf.tArea1.tabSepStr
        maker writeln "cArea0" + '\t' + sgf.cArea0.tabSepStr
        maker writeln "cArea1" + '\t' + sgf.cArea1.tabSepStr
      })
    }
  }
}
