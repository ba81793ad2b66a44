/*
 * Holds one ROI row of a feature file: an id, a status, a box on slice z, an annotation and a
 * float feature vector. Each modifying method returns a new instance and leaves this one
 * unchanged. A width of zero or less marks a row without image information.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.UtilRoiMgr
import ij.process.ImageProcessor
import ij.ImageStack

final class FeatureFileRoi(val id: Int, stat: Int,
                     val x0: Int, val y0: Int, val z: Int,
                     val width: Int, val height: Int,
                     val ann: String,
                     val vector: Array[Float]) {
  /**
   * Rows produced by dropImgInfo have width -1 and are therefore treated as having no image
   * region.
   */
  private val imgAssigned = (width > 0)

  def crop(ist:ImageStack) : Option[ImageProcessor] = {
    if (! imgAssigned) {
      None
    } else {
      // z is zero-based while ImageStack slices start at 1, hence z+1.
      val ip = ist.getProcessor(z+1)
      ip setRoi (x0, y0, width, height)
      val ipCrop = ip.crop
      // The ROI is cleared again, so the stack's processor is not left with a selection after
      // cropping.
      ip.resetRoi
      Some(ipCrop)
    }
  }

  def joinDim(that: FeatureFileRoi): FeatureFileRoi = {
    require(id == that.id, "id mismatch")
    // Keeps this row's location and annotation and appends the other row's vector, so lengths 3
    // and 2 give a vector of length 5.
    new FeatureFileRoi(id, stat, x0, y0, z, width, height, ann, vector ++ that.vector)
  }

  def dropImgInfo: FeatureFileRoi = {
    new FeatureFileRoi(id, stat, -1, -1, -1, -1, -1, ann, vector)
  }

  def getIjRoi = UtilRoiMgr.makeRoi(x0, y0, width, height, z, ann)
  def getSpecifiedDim(featureId: Int) = vector(featureId)

  def updateCoor(newX0:Int,newY0:Int,newZ:Int,newWidth:Int,newHeight:Int) = {
    new FeatureFileRoi(id,stat,newX0,newY0,newZ,newWidth,newHeight,ann,vector)
  }

  def updateVector(newVector:Array[Float]) = {
    new FeatureFileRoi(id,stat,x0,y0,z,width,height,ann,newVector)
  }

  /**
   * The two center columns are computed as floats and are not stored: x0=10 with width=5 gives
   * 12.5.
   */
  def lineInFile(): String = {
    val vectorStr = vector.map(_.toString).mkString(",")
    "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s".format(
      id, stat, x0, y0, z, width, height, ann, x0 + width / 2.0f, y0 + height / 2.0f,
      vectorStr
    )
  }

  def setId(newId: Int) = new FeatureFileRoi(newId, stat,
    x0, y0, z, width, height,
    ann, vector)

  /**
   * All five location values must match, and the id and vector are ignored.
   */
  def isEqualLoc(x0: Int, y0: Int, width: Int, height: Int, z: Int) : Boolean = {
    if (this.x0 == x0 &&
        this.y0 == y0 &&
        this.width == width &&
        this.height == height &&
        this.z == z) {
      true
    }
    else {
      false
    }
  }

  def applyFeaturePattern(fp:FeaturePattern) = {
    new FeatureFileRoi(id,stat,x0,y0,z,width,height,ann,fp.filterVect(vector))
  }
}
