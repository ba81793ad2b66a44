/*
 * Drives a keyboard annotation session over the images supplied by imgFileSeq, showing one at a
 * time. Each image's canvas forwards keystrokes here, and each key either records a label or ROI
 * result into dstFilename or moves forward or back in the sequence. Moving first tears down the
 * previous window, listener and overlay, so only the displayed canvas feeds this listener.
 */
package lpx.ijp.plg.ann_files

import java.awt.event.{ KeyEvent, KeyListener }

import ij.ImagePlus
import ij.gui.{ ImageCanvas, ImageWindow }
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilIj.colorFromSymbol
import lpx.ijp.plg.ij_tool.screen_overlay.{ HorizVertLine, ImpMgr, ScreenOverlay }
import ij.IJ

final class UserInterface(imgFileSeq: ImgFileSeq, dstFilename: String) extends KeyListener {
	/**
	 * Holds the overlay manager of the displayed image; None until the first switch, so
	 * closeCurWin does nothing then.
	 */
	private var impMgr: Option[ImpMgr] = None

	def run() {
		nextFile(1)
	}

	private def nextFile(delta: Int, skipAnnotated: Boolean = false) {
		if (skipAnnotated) {
			imgFileSeq.getUnannotated(delta) match {
				case Some((file, imp)) ⇒ switchTo(file, imp)
				case None              ⇒ IJ.error(f"already annotated (delta: $delta%+d)")
			}
		} else {
			val (file, imp) = imgFileSeq.getNext(delta)
			switchTo(file, imp)
		}
	}

	private def switchTo(file: ImgFile, imp: ImagePlus) {
		closeCurWin()
		showNewImp(imp)
		file.updateRoiMgr()
		// Focusing the canvas lets keystrokes reach this listener without a click.
		imp.getWindow.getCanvas.requestFocus()
	}

	private def showNewImp(imp: ImagePlus) {
		imp.show()
		require(UtilIj.ifHasCanvas(imp) { (ic: ImageCanvas) ⇒
			ic.setShowAllROIs(true)
			ic.addKeyListener(this)
		}.isDefined, "ImageCanvas not found")
		impMgr = Some(ScreenOverlay addToMgr (imp, new HorizVertLine(colorFromSymbol('palletCurFg))))
	}

	private def closeCurWin() {
		for {
			impMgrCont ← impMgr
			imp ← Option(impMgrCont.imp)
		} {
			// Detached before closing, so a lingering canvas cannot trigger more keys.
			UtilIj.ifHasCanvas(imp)(_ removeKeyListener this)
			impMgrCont.close()
			UtilIj.ifHasWin(imp)((_: ImageWindow).close())
		}
	}

	def keyTyped(e: KeyEvent) {
		e.getKeyChar match {
			// A digit becomes its numeric label, e.g. '3' saves 3 and advances.
			case keyChar if keyChar.isDigit ⇒
				imgFileSeq.saveLabel(dstFilename, keyChar.toString.toInt)
				nextFile(1)
			case '~' ⇒
				imgFileSeq deleteAndSave dstFilename
				// The same image stays shown, so only its title is refreshed.
				impMgr foreach (_.imp setTitle imgFileSeq.curWinTitle)
			case '!' ⇒
				imgFileSeq.saveCurFileByRoiMgr(dstFilename)
				nextFile(1)
			case '"' ⇒
				imgFileSeq.restoreRoiMgr()
			case '#' ⇒
				nextFile(1)
			case '$' ⇒
				nextFile(-1)
			case '%' ⇒
				nextFile(1, skipAnnotated = true)
			case '&' ⇒
				nextFile(-1, skipAnnotated = true)
			case _ ⇒
		}
	}

	def keyReleased(e: KeyEvent) {}
	def keyPressed(e: KeyEvent) {}
}
