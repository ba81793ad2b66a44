/*
 * Singleton GlcmRotationInvariantFeatures with arguments -8 and 0.5, mirroring PlainMra8 on the
 * rotation-invariant class.
 */
package lpx.ijp.plg.texture_glcm.cmd

import lpx.ijp.plg.texture_glcm.GlcmRotationInvariantFeatures

object RotInvMra8 extends GlcmRotationInvariantFeatures(-8, 0.5)
