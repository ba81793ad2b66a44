package lpx.ijp.plg.filter1d

/**
 * Passes the axis symbol 'z to XyzBase; visible only inside the filter1d package.
 */
private[filter1d] object Z extends XyzBase('z)
