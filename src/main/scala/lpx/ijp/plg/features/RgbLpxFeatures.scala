/*
 * Singleton ColorFeature pairing RgbToRgbSplitter with LpxFeatures296, under the name
 * "rgbLpxFeatures".
 */
package lpx.ijp.plg.features

object RgbLpxFeatures extends ColorFeature(RgbToRgbSplitter, LpxFeatures296, "rgbLpxFeatures")
