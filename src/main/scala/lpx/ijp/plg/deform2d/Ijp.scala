/*
模式：
mkIdxImg：生成序号图像
fwdDeform/revDeform：依据序号图像变形
 */
package lpx.ijp.plg.deform2d

import lpx.ijp.lib.{ImgC, LpxPlugIn, UtilImg, WinList}

import scala.collection.JavaConversions._

object Ijp extends LpxPlugIn {
  import lpx.ijp.lib.LpxGenericDialog._

  private val mode = arg("deform2d_mode", Seq('mkIdxImg, 'fwdDeform, 'revDeform))
  private val sep1 = arg("-- fwdDeform/revDeform --")
  private val idxImg = arg("idxImg", Choice.empty)
  private val sep2 = arg("-- revDeform --")
  private val revNumX = arg("revNumX", -1)
  private val revNumY = arg("revNumY", -1)

  def config(argStr: String) = runWithRgb{imp =>
    assert(!ImgC.is(imp), "RGB image is not supported")
    // The current image is moved to the end of the list. The chosen idxImg index is later resolved
    // against this same list, so the choices and the lookup must share it.
    val wl = WinList.all().toLast(imp)
    idxImg.resetChoice(wl)
    // -1 marks an unset size. It is replaced by the current image's width and height, so
    // revDeform's output defaults to the input size.
    if (revNumX() == -1) revNumX() = imp.getWidth
    if (revNumY() == -1) revNumY() = imp.getHeight
    input(mode, sep1, idxImg, sep2, revNumX, revNumY, sep0, overwrite)

    // MkIdxImg needs only the image size. Both deform modes take the index image picked from wl,
    // converted to a processor.
    mode.getSym() match {
      case 'mkIdxImg => new MkIdxImg(imp.getWidth(), imp.getHeight())
      case 'fwdDeform =>
        new FwdDeform(UtilImg.imp2ip(wl.getImp(idxImg().idx)))
      case 'revDeform =>
        new RevDeform(UtilImg.imp2ip(wl.getImp(idxImg().idx)), revNumX(), revNumY())
    }
  }
}
