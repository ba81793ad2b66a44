/*
 * Singleton ColorFeature pairing RgbToRgbSplitter with SgfSet.noScale, under the name
 * "rgbSgfNoScale".
 */
package lpx.ijp.plg.features

import lpx.ijp.plg.texture_sgf.SgfSet

object RgbSgfNoScale extends ColorFeature(RgbToRgbSplitter, SgfSet.noScale, "rgbSgfNoScale")
