/*
 * a fixed 90 degree turn, so its title omits the bicubic setting.
 */
package lpx.ijp.plg.filter2d

object Rotate90 extends Rotate(90, 'bicubic)
