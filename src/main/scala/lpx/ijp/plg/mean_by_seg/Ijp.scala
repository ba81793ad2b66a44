/*
 * Asks the user to pick a label image among open windows matching the gray input's size, then
 * builds a MeanBySeg from its stack.
 */
package lpx.ijp.plg.mean_by_seg

import lpx.ijp.lib._

object Ijp extends LpxPlugIn {
  import LpxGenericDialog._

  private val clImg = arg("clImg", Choice.empty)

  override def config(argStr: String) = runWithGray { imp =>
    // 同一サイズの画像をリストアップ
    val winList = WinList.getSameXyz(imp).or(WinList.getSameXy_z1(imp))
    // ラベル画像の選択を取得
    clImg.resetChoice(winList)
    input(clImg, overwrite)
    new MeanBySeg(UtilImg.imp2ist(winList.getImp(clImg().idx)))
  }
}
