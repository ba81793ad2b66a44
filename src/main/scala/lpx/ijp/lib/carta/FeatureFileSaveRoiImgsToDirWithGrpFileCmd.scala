/*
 * Handles each ROI that belongs to at least one group in a group file. It can save the ROI's
 * cropped image, and it records an annotation entry for the ROI with one label per group. It then
 * writes all entries to an annotation file. File names are built by the shared filename maker from
 * FeatureFileSaveRoiImgsToDir.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.Util
import lpx.ijp.plg.ann_files.ImgFile
import lpx.ijp.plg.ann_files.AnnLabel

object FeatureFileSaveRoiImgsToDirWithGrpFileCmd extends Util.AppBase {
  import Util.chrToBool
  import FeatureFileSaveRoiImgsToDir.getRoiImgFilenameMaker

  override def main(args: Array[String]) {
    if (args.size != 6) {
      usage("<ft.csv> <grp.csv> <imgFile> <dstDir> <imgSave?> <dstAnn>")
    }

    val ft = FeatureFile.loadFile(args(0))
    val grpMgr = GroupMgr.loadFile(args(1))
    val ist = UtilImg.openAsIstOrRaise(args(2))
    val dstDir = args(3)
    // When imgSave is false, no directory is made and no image is written. The entries still carry
    // the image paths the namer produces.
    val imgSave = chrToBool(args(4))
    val dstAnnFile = args(5)

    FeatureFileSaveRoiImgsToDirWithGrpFileCmd(ft, grpMgr, ist, dstDir, imgSave, dstAnnFile)
  }

  private def apply(ft: FeatureFile, grpMgr: GroupMgr,
    ist: ij.ImageStack, dstDir: String,
      imgSave: Boolean, dstAnnFile: String) {
    if (imgSave) {
      UtilFile.mkDir(dstDir)
    }
    
    val namer = getRoiImgFilenameMaker(ft, dstDir)

    // imgAnnMaker is a def, so the traversal and any image saving run only when lines2file
    // evaluates it.
    def imgAnnMaker = Util.accArr[ImgFile](acc => {
      ft foreach (r => {
        val dstImgFilename = namer(r)
        val grps = grpMgr.getById(r.id)
        
        // save only having groups
        if (! grps.isEmpty) {
          if (imgSave) {
            r.crop(ist) foreach { UtilImg.saveAsTiff(_, dstImgFilename) }
          }
          acc += new ImgFile(dstImgFilename, grps map { grp => 
            // Each ROI gets one label per group it belongs to, taken from that group's position
            // among all groups.
            new AnnLabel(grpMgr.getIdxInAllGroups(grp))
          })
        }
      })
    })

    UtilFile.lines2file(imgAnnMaker map { _.getSaveStr }, dstAnnFile)
  }
}
