/*
 * Wraps an ImageJ image processor together with a category label, a preallocated float feature
 * buffer, the id of the feature set used, an index within a session and SOM grid coordinates. Only
 * the first maxFeatureDim entries of the buffer count as the feature. Most fields are vars, so
 * other code can fill in features, category and placement after construction. The object can be
 * exported as a FeatureFileRoi or as printable text lines.
 */
package lpx.ijp.lib.carta.jni

import lpx.ijp.lib.carta.FeatureFileRoi
import ij.process.ImageProcessor
import lpx.ijp.lib.Util.accArr

class ImageWithFeatures(val ip: ImageProcessor,
                        var category: Int,
                        val featureVector: Array[Float],
                        var maxFeatureDim: Int,
                        var usedFeatureSet: Int,
                        var idxInSession: Int,
                        var somX: Int,
                        var somY: Int) {

  /**
   * Width and height are read once at construction, so they are not updated if the processor is
   * later resized.
   */
  val width = ip.getWidth
  val height = ip.getHeight

  def getWidth: Int = width
  def getHeight: Int = height

  /**
   * The index is a flat pixel index into the processor.
   */
  def getPixelValue(i: Int): Int = ip.get(i)

  def setCategory(newCategory: Int) {
    category = newCategory
  }

  def getCategory: Int = category

  def setIdxInSession(newIdxInSession: Int) {
    idxInSession = newIdxInSession
  }

  def toFeatureFileRoi: FeatureFileRoi = {
    // Returns null while no feature is stored. Otherwise only the used prefix is copied: with
    // maxFeatureDim 10 and a 1224-slot buffer, the ROI gets 10 floats.
    if (maxFeatureDim <= 0) null
    else new FeatureFileRoi(
      idxInSession, 0, 0, 0, 0,
      width, height, "", featureVector.take(maxFeatureDim) )
  }

  def toStrs: Array[String] = accArr{ acc =>
    acc += "-- ImageWithFeatures --"
    acc += " width: %s".format(width)
    acc += " height: %s".format(height)
    acc += " category: %s".format(category)
    acc += " featureId: %s".format(usedFeatureSet)
    acc += " featureName: %s".format(FeatureSet.id2feature(usedFeatureSet).name)
    acc += " featureMaxDim: %s".format(maxFeatureDim)
    acc += " featureAllocatedSpace: %s".format(featureVector.size)
    acc += " somX: %s".format(somX)
    acc += " somY: %s".format(somY)
    acc += "----"
    acc += ""
  }

}
