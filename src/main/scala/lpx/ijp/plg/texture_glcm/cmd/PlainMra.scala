/*
 * Singleton GlcmFeatures with arguments 0 and 0.5, between Plain's 1 and PlainMra8's -8.
 */
package lpx.ijp.plg.texture_glcm.cmd

import lpx.ijp.plg.texture_glcm.GlcmFeatures

object PlainMra extends GlcmFeatures(0, 0.5)
