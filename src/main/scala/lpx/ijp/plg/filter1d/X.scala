/*
 * Binds every XyzBase filter factory to the axis symbol 'x.
 */
package lpx.ijp.plg.filter1d

object X extends XyzBase('x)
