/*
 * Singleton SgfSet command, identical to RescaleIntensity except the flag is false.
 */
package lpx.ijp.plg.texture_sgf.cmd

import lpx.ijp.plg.texture_sgf.SgfSet

object Simple extends SgfSet(false)
