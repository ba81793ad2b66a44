/*
 * On each proc call, resolves the ROIs named by roiSym against imp, then extracts blobs from the
 * current processor with the chosen connectivity.
 */
package lpx.ijp.plg.blob
import ij.ImagePlus
import lpx.ijp.lib.ProcGenSli
import lpx.ijp.plg.roi_util.BlobFromRoi
import lpx.ijp.lib.{RoiZ => Z}

class ExtractFromRoi(roiSym: Symbol, imp: ImagePlus, connect8: Boolean) extends ProcGenSli {
  override def titlePostfix =
    mkTitle("blob", if (connect8) '8' else '4')

  private val extractor = new BlobFromRoi(connect8)

  override def proc = {
    val roiz = Z.fromSym(roiSym, imp)
    extractor.get(roiz, imp.getProcessor)
  }
}
