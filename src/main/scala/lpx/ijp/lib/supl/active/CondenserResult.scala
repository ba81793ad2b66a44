/*
 * Pairs a strategy's chosen pattern and cluster; toStrs gives a header, then both indented one
 * space.
 */
package lpx.ijp.lib.supl.active

import lpx.ijp.lib.Util
import lpx.ijp.lib.carta._

case class CondenserResult(finalCluster: Cluster, featurePattern: FeaturePattern) {
  def toStrs = Util.accArr[String](acc => {
    acc += "CondenserResult"
    acc ++= finalCluster.toStrs.map(" "+_)
    acc ++= featurePattern.toStrs.map(" "+_)
  })
}
