/*
 * Pairs one image filename with its annotations, which may be null (not annotated yet) or empty
 * (annotated as nothing), and connects them to the image, the ROI Manager and a save file. Opening
 * the image through openAsImp records whether it is a stack, and mkAnnRect and
 * updateFromRoiMgrAndSaveToFile rely on that flag, so open the image before calling them. Updates
 * never mutate: each returns a new ImgFile that carries the stack flag over.
 */
package lpx.ijp.plg.ann_files

import java.awt.Rectangle
import ij.{ ImagePlus }
import ij.process.ImageProcessor

import lpx.ijp.lib.{
  Util,
  UtilRoiMgr,
  UtilImg,
  UtilFile
}

final class ImgFile(
  val filename: String,
  private[this] val anns: Array[Ann]
) extends Iterable[Ann] {

  /** Set after opening image. */
  private var isStack = false

  /**
   * A null array counts as zero annotations.
   */
  val numAnn = Option(anns).map(_.length).getOrElse(0)

  /**
   * With null anns this is empty, so foreach-based methods such as getSaveStr and overlapToAnns
   * see nothing.
   */
  override def iterator: Iterator[Ann] = Option(anns) match {
    case Some(arr) => Iterator( arr.toSeq: _* )
    case None => Iterator.empty
  }

  /**
   * Clear all ROIs in ROI Manager and Add ROIs
   * representing annotations.
   */
  def updateRoiMgr() {
    // Clearing first makes the manager show only this file's annotations.
    UtilRoiMgr.All.delFromMgr
    Option(anns).foreach(
      _.foreach(_.addToRoiMgr)
    )
  }

  def openAsImp(): Option[ImagePlus] = UtilImg.open(filename).map{ imp =>
    // This is the only place the stack flag is set, so without a prior open, mkAnnRect builds
    // slice rectangles.
    isStack = imp.getStackSize() > 1
    imp
  }

  def openAsIps: Option[Array[ImageProcessor]] = openAsImp.map{ imp =>
    UtilImg.imp2ips(imp)
  }

  /**
   * Opens the image again on first access; get throws if the open fails.
   */
  lazy val (numX, numY, numZ) = UtilImg.dim(openAsImp.get)

  /** Does it contain annotation? */
  def isAnnotated: Boolean = Option(anns).nonEmpty

  def updateAnn(ann: Ann): ImgFile = updateAnns(Array(ann))
  /**
   * A new instance starts with isStack false, so the flag must be copied.
   */
  def updateAnns(anns: Array[Ann]): ImgFile = {
    val imgFile = new ImgFile(filename, anns)
    imgFile.isStack = this.isStack
    imgFile
  }
  def deleteAnns: ImgFile = {
    // Uses an empty array rather than null, so isAnnotated stays true and the title becomes
    // "empty".
    val imgFile = new ImgFile(filename, Array.empty)
    imgFile.isStack = this.isStack
    imgFile
  }
  def updateAndSaveIfChange(newAnns: Array[Ann], dstFilename: String): ImgFile = {
    // When unchanged, nothing is written and the same instance is returned.
    if (AnnBase.isEqualSeq(this.anns, newAnns)) {
      println("not changed")
      this
    } else {
      val newImgFile = new ImgFile(this.filename, newAnns)
      newImgFile.isStack = this.isStack
      // save to file
      val s = newImgFile.getSaveStr
      println(s)
      UtilFile.withWriter(dstFilename, true){ w => w.println(s) }
      newImgFile
    }
  }
  def updateFromRoiMgrAndSaveToFile(dstFilename: String): ImgFile = {
    updateAndSaveIfChange(AnnBase.fromRoiMgr(isStack), dstFilename)
  }
  def updateLabelAndSaveToFile(dstFilename: String, label: Int): ImgFile = {
    updateAndSaveIfChange(AnnBase.addLabel(this.anns, label), dstFilename)
  }

  /**
   * Two annotations give "name : A : B", where A and B are their strForSave strings.
   */
  def getSaveStr(): String = Util.withStrBuilder{ sb =>
    sb.append(filename)
    foreach{ r =>
      sb.append(" : %s".format(r.strForSave))
    }
  }

  def getImpTitleStr: String = {
    if (this.isAnnotated) {
      // Labels 2 and 5 plus three rectangles give "2 5 3".
      numAnn match {
        case 0 => "empty"
        case n => {
          // this.isAnnotated == true and has some annotations
          var nRect = 0
          val labels: Array[Int] = Util.accArr[Int]{ labelsBuf =>
            this.anns.foreach{ _ match {
              case AnnRectSli(_,_,_,_) => { nRect += 1 }
              case AnnRectStk(_,_,_,_,_) => { nRect += 1 }
              case AnnLabel(l) => labelsBuf += l
              case AnnLabelProb(l, _) => labelsBuf += l
              case _ => throw new IllegalArgumentException("Unsupported annotation.")
            }}
          }
          val labelStr = labels.map(_.toString).mkString(" ")
          if (nRect >= 1) {
            "%s %s".format(labelStr, nRect)
          } else {
            labelStr
          }
        }
      }
    } else {
      "not-yet"
    }
  }

  /**
   * @param x0 x-coordinate of the upper left corner.
   * @param y0 y-coordinate of the upper left corner.
   * @param z index of slice. (1, 2, ..., numSlice)
   */
  def overlapToAnns(
    x0: Int, y0: Int, z: Int,
    width: Int, height: Int
  ): Boolean = {
    val rct = new Rectangle(x0, y0, width, height)
    this.foreach{ _ match {
      case x: AnnRectSli => {
        // A slice rectangle overlaps at any z; a stack rectangle overlaps only on its own slice.
        if (x.javaRect.intersects(rct)) { return true }
      }
      case x: AnnRectStk => {
        if (x.z == z && x.javaRect.intersects(rct)) { return true }
      }
      case _ => {}
    }}
    false
  }

  /**
   * @param x x-coordinate of the upper left corner.
   * @param y y-coordinate of the upper left corner.
   * @param z index of slice. (1, 2, ..., numSlice)
   */
  def mkAnnRect(
    x: Int, y: Int, z: Int,
    width: Int, height: Int
  ): Ann = {
    if (isStack) {
      AnnRectStk(x, y, z, width, height)
    } else {
      AnnRectSli(x, y, width, height)
    }
  }

}
