/*
 * Singleton ColorFeature pairing RgbToLabSplitter with SgfSet.noScale, under the name
 * "labSgfNoScale".
 */
package lpx.ijp.plg.features

import lpx.ijp.plg.texture_sgf.SgfSet

object LabSgfNoScale extends ColorFeature(RgbToLabSplitter, SgfSet.noScale, "labSgfNoScale")
