/*
 * Singleton GlcmRotationInvariantFeatures built with 1 and 0.5, the same arguments that Plain
 * passes to GlcmFeatures.
 */
package lpx.ijp.plg.texture_glcm.cmd

import lpx.ijp.plg.texture_glcm.GlcmRotationInvariantFeatures

object RotInv extends GlcmRotationInvariantFeatures(1, 0.5)
