/*
 * Singleton GlcmFeatures built with arguments 1 and 0.5; PlainMra differs only by passing 0.
 */
package lpx.ijp.plg.texture_glcm.cmd

import lpx.ijp.plg.texture_glcm.GlcmFeatures

object Plain extends GlcmFeatures(1, 0.5)
