/*
 * Holds one target image, renamed to a fixed title, and reopens it from its file once its window
 * is gone. update accepts only an image that has file info with a directory. get looks the image
 * up by ID in the window manager and calls load when no window holds it. empty starts with no
 * image.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.UtilImg

import ij.io.Opener
import ij.ImagePlus
import ij.WindowManager

private final class TargetImp private (private var optImp: Option[ImagePlus]) {
  import TargetImp.title
  
  def isEmpty = optImp.isEmpty
  
  def nonEmpty = !isEmpty
  
  def filename = UtilImg.filename(optImp.getOrElse(
    throw new IllegalStateException("image empty")))
  
  def update(imp: ImagePlus) {
    val fi = Option(imp.getOriginalFileInfo)
    // The image must come from a file in a directory, since get may later reopen it by filename.
    require(fi.nonEmpty && Option(fi.get.directory).nonEmpty,
      "image must be saved")
    
    imp.setTitle(title)
    optImp = Some(imp)
  }
  
  def load(filename: String) {
    val imp = Option(new Opener().openImage(filename)).getOrElse(
      throw new IllegalArgumentException("can't open image file: " + filename))
    update(imp)
    imp.show
  }
  
  def isClosed = {
    val imp = optImp.getOrElse(throw new IllegalStateException("image empty"))
    Option(WindowManager.getImage(imp.getID)).isEmpty
  }
  
  def getOpt = optImp
  
  def getOptIst = optImp.map(_.getStack)
  
  def get = {
    val imp = optImp.getOrElse(throw new IllegalStateException("image empty"))
    Option(WindowManager.getImage(imp.getID)) match {
      case Some(impInWin) =>
        require(imp.getID == impInWin.getID, "ID mismatch")
        if (imp.getTitle != title) imp.setTitle(title)
        imp
      case None =>
        // The window was closed, so the image is reopened, shown and stored again under the fixed
        // title.
        load(filename)
        optImp.get
    }
  }
}

private object TargetImp {
  val title = "org"
  
  val empty = new TargetImp(None)
}
