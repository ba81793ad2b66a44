/*
 * Line-transform settings parsed back from the property string LineTransform writes.
 */
package lpx.ijp.plg.hough

case class PluginArgLineTransform(dTheta: Double, dRho: Double, orgX: Int, orgY: Int)
