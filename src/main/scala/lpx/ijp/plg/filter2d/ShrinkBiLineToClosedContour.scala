/*
 * Binds ShrinkBiLine with removeTee set, so removeTbl decides each removal.
 */
package lpx.ijp.plg.filter2d

object ShrinkBiLineToClosedContour extends ShrinkBiLine(removeTee = true)
