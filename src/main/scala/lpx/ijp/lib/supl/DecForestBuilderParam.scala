/*
 * Binds a forest builder to its options and builds a DecForest from an Arff, first scaling the
 * attribute count to that data.
 */
package lpx.ijp.lib.supl

case class DecForestBuilderParam(builder: DecForestBuilder, useBs: Boolean, nTrees: Int, nAttrBase: Double, maxInLeaf: Double) {
  val arff2decForest = (arff: Arff) => build(arff)
  def build(arff: Arff): DecForest = {
    // adjust number of attributes
    val nAttr = DecForestCommon.adjustNumAttrsAtBranch(nAttrBase, arff.attrsSize-1)
    // main building process
    builder.build(arff, useBs, nTrees, nAttr, maxInLeaf)
  }
}
