/*
 * Returns the class count of a classification ARFF as the last attribute's binSize, or -1 for
 * regression data.
 */
package lpx.ijp.lib.supl

object ArffUtil {
  def numClasses(arff: Arff): Int = {
    if (arff.isRegression) return -1

    arff.attrs.last.binSize
  }
}
