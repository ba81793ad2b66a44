/*
 * Serves as the plugin entry. It asks for a morphology operation, an element shape, a radius, an
 * optional square single-channel image to use as a custom element, and a rotation count. It then
 * returns the processor that matches the chosen operation. The operation decides which of these
 * inputs are used, and an unlisted symbol raises MatchError.
 */
package lpx.ijp.plg.morpho

import lpx.ijp.lib.LpxGenericDialog.Choice
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.WinList

object Ijp extends LpxPlugIn {

  private val ops = arg("morphoOp", Seq(
    'erode, 'dilate, 'open, 'close,
    'fastErode, 'fastDilate, 'fastOpen, 'fastClose,
    'topHat, 'bottomHat,
    'openClose, 'closeOpen,
    'rmpDenoise, 'rmpSpot, 'rmpSpotSemiThr, 'rmpSpotThr,
    'myHorizErode, 'myHorizDilate, 'myHorizOpen, 'myHorizClose))
  private val ses = arg("structureElement", Seq(
    'circle, 'diamond, 'square, 'horLine, 'verLine, 'horPoints, 'verPoints, 'img))
  private val radius = arg("structureElementRadius", 10.0)
  private val seImg = arg("structureElementImg", Choice.empty)
  private val rmpN = arg("rmpN", 36)

  override def config(argStr: String) = runWithGray { imp =>
    // candidates for the structure element image: single-channel square images
    val winList: WinList = WinList.all
      .filter { p =>
        val (w, h, c) = UtilImg dim p
        c == 1 && w == h
      }
      .addTitleToHead("NOT_USED")
    // The choice list is refilled from the filtered windows before input shows the dialog, so the
    // offered images match the windows open at that moment.
    seImg.resetChoice(winList)
    input(ops, ses, radius, seImg, rmpN, overwrite)
    val seImgId = seImg().idx
    // If the chosen entry is one added by addTitleToHead, the NOT_USED head, no image is passed
    // on, and the 'img shape then throws in StructureElementMaker.
    val ipOpt = if (winList.isAdded(seImgId)) None
    else Some(UtilImg imp2ip winList.getImp(seImgId))

    // The radius comes in as a Double and is narrowed to Float for the mmorpho element.
    val seMaker = new StructureElementMaker(
      ses.getSym, radius.apply.toFloat, ipOpt)
    ops.getSym match {
      case 'erode        ⇒ new Erode(seMaker)
      case 'dilate       ⇒ new Dilate(seMaker)
      case 'open         ⇒ new Open(seMaker)
      case 'close        ⇒ new Close(seMaker)
      case 'fastErode    ⇒ new FastErode(seMaker)
      case 'fastDilate   ⇒ new FastDilate(seMaker)
      case 'fastOpen     ⇒ new FastOpen(seMaker)
      case 'fastClose    ⇒ new FastClose(seMaker)
      case 'topHat       ⇒ new TopHat(seMaker)
      case 'bottomHat    ⇒ new BottomHat(seMaker)
      case 'openClose    ⇒ new OpenClose(seMaker)
      case 'closeOpen    ⇒ new CloseOpen(seMaker)
      // The rotation-based filters ignore the element shape and image. They use only the radius
      // and rmpN.
      case 'rmpDenoise   ⇒ new RmpDenoise(radius.apply.toFloat, rmpN.apply)
      case 'rmpSpot      ⇒ new RmpSpot(radius.apply.toFloat, rmpN.apply)
      case 'rmpSpotSemiThr ⇒ new RmpSpotSemiThr(radius.apply.toFloat, rmpN.apply)
      case 'rmpSpotThr   ⇒ new RmpSpotThr(radius.apply.toFloat, rmpN.apply)
      // The horizontal line filters need an integer radius of at least 1. For example, 2.4 rounds
      // to 2, while 0.3 rounds to 0 and is raised to 1.
      case 'myHorizErode  ⇒ new HorizLineErode(math.max(radius.apply.round.toInt, 1))
      case 'myHorizDilate ⇒ new HorizLineDilate(math.max(radius.apply.round.toInt, 1))
      case 'myHorizOpen   ⇒ new HorizLineOpen(math.max(radius.apply.round.toInt, 1))
      case 'myHorizClose  ⇒ new HorizLineClose(math.max(radius.apply.round.toInt, 1))
    }
  }

}
