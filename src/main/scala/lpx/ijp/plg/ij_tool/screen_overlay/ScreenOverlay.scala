/*
 * ImageJ plugin that lets the user choose an overlay kind or a removal action, along with colour,
 * spacing, text format and placement. The choice is applied to the image that was current when
 * config ran. Overlays go through one ImpMgr per image, kept in mgrs, and the removal actions act
 * on every manager whose image matches.
 */
package lpx.ijp.plg.ij_tool.screen_overlay

import scala.collection.mutable.ArrayBuffer

import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilIj
import ij.IJ
import ij.ImagePlus

object ScreenOverlay extends LpxPlugIn {
  private val soType = arg("soType", Seq('horizVertLine, 'chessBoard, 'roiBand, 'text,
    'removeAll, 'removeLast))
  private val width = arg("width", 10)
  private val textFmt = arg("textFmt", "$x $y $z:$I")
  /**
   * Unnamed argument whose text lists the markers that Text substitutes; it is only passed to
   * input.
   */
  private val rem1 = arg("$x $y $z $i $I $_D $_T \\n")
  private val colorSym = arg("color", UtilIj.colorSymbols)
  private val loc = arg("loc", Seq('cursor, 'nw, 'ne, 'sw, 'se))

  private val mgrs = ArrayBuffer[ImpMgr]()

  def config(argStr: String): Option[() => Any] = {
    val imp = IJ.getImage
    input(soType, width, textFmt, rem1, colorSym, loc)

    val color = UtilIj.colorFromSymbol(colorSym.getSym)
    Some(() => {
      soType.getSym match {
        case 'horizVertLine => addToMgr(imp, new HorizVertLine(color))
        case 'chessBoard => addToMgr(imp,
          new ChessBoard(color, imp, width()))
        case 'roiBand => addToMgr(imp,
          new RoiBand(color, imp, width()))
        case 'text => addToMgr(imp,
          new Text(color, imp, textFmt(), loc.getSym))
        case 'removeAll => mgrs.foreach { mgr =>
          if (mgr.imp == imp)
            mgr.removeAll
        }
        // removeLast requires a non-empty list, so this throws if the matching manager holds no
        // overlays.
        case 'removeLast => mgrs.foreach { mgr =>
          if (mgr.imp == imp)
            mgr.removeLast
        }
      }
    })
  }

  // reuses the manager already attached to the image, if any
  def addToMgr(imp: ImagePlus, ov: Overlay): ImpMgr = {
    for (mgr <- mgrs) {
      if (mgr.imp == imp) {
        mgr.add(ov)
        return mgr
      }
    }

    val newMgr = new ImpMgr(imp)
    newMgr.add(ov)
    mgrs += newMgr
    newMgr
  }
}
