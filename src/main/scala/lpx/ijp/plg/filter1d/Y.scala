package lpx.ijp.plg.filter1d

/**
 * Passes the axis symbol 'y to XyzBase.
 */
object Y extends XyzBase('y)
