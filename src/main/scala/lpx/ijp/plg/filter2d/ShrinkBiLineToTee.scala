/*
 * Binds ShrinkBiLine with removeTee unset, so it prunes pixels with at most one neighbor.
 */
package lpx.ijp.plg.filter2d

object ShrinkBiLineToTee extends ShrinkBiLine(removeTee = false)
