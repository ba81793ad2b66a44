package lpx.ijp.plg.filter1d

/**
 * Passes the axis symbol 'y to XyzBase; visible only inside the filter1d package.
 */
private[filter1d] object Y extends XyzBase('y)
