package lpx.ijp.plg.filter1d

/**
 * Passes the axis symbol 'z to XyzBase.
 */
object Z extends XyzBase('z)
