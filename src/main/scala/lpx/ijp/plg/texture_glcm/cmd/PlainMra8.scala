/*
 * Singleton GlcmFeatures with first argument -8; the second argument, 0.5, is shared by every
 * object shown.
 */
package lpx.ijp.plg.texture_glcm.cmd

import lpx.ijp.plg.texture_glcm.GlcmFeatures

object PlainMra8 extends GlcmFeatures(-8, 0.5)
