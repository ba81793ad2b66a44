/*
 * Singleton ColorFeature pairing RgbToLabSplitter with SgfSet.scale, under the name "labSgfScale".
 */
package lpx.ijp.plg.features

import lpx.ijp.plg.texture_sgf.SgfSet

object LabSgfScale extends ColorFeature(RgbToLabSplitter, SgfSet.scale, "labSgfScale")
