/*
 * Singleton ColorFeature pairing RgbToLabSplitter with LpxFeatures296, registered under the name
 * "labLpxFeatures".
 */
package lpx.ijp.plg.features

object LabLpxFeatures  extends ColorFeature(RgbToLabSplitter, LpxFeatures296, "labLpxFeatures")
