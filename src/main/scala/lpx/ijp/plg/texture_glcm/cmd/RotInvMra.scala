/*
 * Singleton GlcmRotationInvariantFeatures with arguments 0 and 0.5, matching the arguments of
 * PlainMra.
 */
package lpx.ijp.plg.texture_glcm.cmd

import lpx.ijp.plg.texture_glcm.GlcmRotationInvariantFeatures

object RotInvMra extends GlcmRotationInvariantFeatures(0, 0.5)
