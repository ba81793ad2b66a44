/*
 * Singleton SgfSet command that passes true to its one constructor flag.
 */
package lpx.ijp.plg.texture_sgf.cmd

import lpx.ijp.plg.texture_sgf.SgfSet

object RescaleIntensity extends SgfSet(true)
