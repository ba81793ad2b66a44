/*
 * Singleton ColorFeature pairing RgbToRgbSplitter with SgfSet.scale, under the name "rgbSgfScale".
 */
package lpx.ijp.plg.features

import lpx.ijp.plg.texture_sgf.SgfSet

object RgbSgfScale extends ColorFeature(RgbToRgbSplitter, SgfSet.scale, "rgbSgfScale")
