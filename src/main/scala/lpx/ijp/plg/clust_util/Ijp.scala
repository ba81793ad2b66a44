/*
 * Plugin entry that asks for a mode and the parameters some modes use, then returns the processor
 * that mode selects. Before the dialog opens, the vector-image choice is refilled with the windows
 * that match the current image's x-y size. The labelToVct choice therefore indexes that same list.
 * The modes enumInt__, borderOrder__ and fuseSeg__ wrap another package's Ijp in ProcPlg with the
 * same argument string.
 */
package lpx.ijp.plg.clust_util

import lpx.ijp.lib.LpxGenericDialog.Choice
import lpx.ijp.lib._
import lpx.ijp.plg.stk_filter.NeiPixDists

object Ijp extends LpxPlugIn {
  private val mode = arg("cuMode",
    Seq(
      'xyIdToLabel, 'xyIdToXy, 'labelToXyId, 'labelToVct, 'labelToBiStk,
      'cutLabelByConn4, 'cutLabelByConn8,
      'enumInt__, 'neiPixDists,
      'removeSmallSeg4, 'removeSmallSeg8,
      'border4, 'border8, 'borderGray, 'borderOrder__,
      'fuseSeg__))

  private val sep1 = arg("-- labelToVct --")
  private val vctImg = arg("vctImg", Choice.empty)
  private val toVct = arg("method",
    Seq('mean, 'sum, 'min, 'max, 'median, 'mode, 'variance))
  private val mkHorizSli = arg("mkHorizSli", false)

  private val sep2 = arg("-- removeSmallSeg* --")
  private val removeSize = arg("removeSize", 5)
  private val radius = arg("radius", 5)

  def config(argStr: String) = runWithGray{ imp =>
    val winList = WinList.getSameXy(imp)
    vctImg.resetChoice(winList)

    input(
      mode, sep1, vctImg, toVct, mkHorizSli, sep2, removeSize, radius,
      sep0, overwrite)

    mode.getSym match {
      case 'xyIdToLabel =>
        XyIdToLabel
      case 'xyIdToXy =>
        XyIdToXy
      case 'labelToXyId =>
        LabelToXyId
      case 'labelToVct =>
        // The chosen window's stack supplies one vector per pixel, and its slice count sets the
        // vector length.
        val vctIst = UtilImg.imp2ist(winList.getImp(vctImg().idx))
        val mhs = mkHorizSli()
        // The combine rule is mixed in as a trait, so each statistic builds a distinct LabelToVct
        // subclass.
        toVct.getSym match {
          case 'mean => new LabelToVct(vctIst, mhs) with VctMean
          case 'sum => new LabelToVct(vctIst, mhs) with VctSum
          case 'min => new LabelToVct(vctIst, mhs) with VctMin
          case 'max => new LabelToVct(vctIst, mhs) with VctMax
          case 'median => new LabelToVct(vctIst, mhs) with VctMedian
          case 'mode => new LabelToVct(vctIst, mhs) with VctMode
          case 'variance => new LabelToVct(vctIst, mhs) with VctVariance
        }
      case 'labelToBiStk =>
        LabelToBiStk
      case 'cutLabelByConn4 =>
        CutLabelByConn4
      case 'cutLabelByConn8 =>
        CutLabelByConn8
      case 'enumInt__ =>
        new ProcPlg(lpx.ijp.plg.enum_int.Ijp, argStr)
      case 'neiPixDists =>
        NeiPixDists
      case 'removeSmallSeg4 =>
        // removeSize and radius are read only by the two removeSmallSeg modes, and the other modes
        // ignore them.
        new RemoveSmallSeg4(removeSize(), radius())
      case 'removeSmallSeg8 =>
        new RemoveSmallSeg8(removeSize(), radius())
      case 'border4 =>
        new lpx.ijp.plg.filter2d.EdgeForSegmented(false)
      case 'border8 =>
        new lpx.ijp.plg.filter2d.EdgeForSegmented(true)
      case 'borderGray =>
        lpx.ijp.plg.filter2d.GrayEdgeForSegmented
      case 'borderOrder__ =>
        new ProcPlg(lpx.ijp.plg.border_order.Ijp, argStr)
      case 'fuseSeg__ =>
        new ProcPlg(lpx.ijp.plg.fuse_seg.Ijp, argStr)
    }
  }
}
