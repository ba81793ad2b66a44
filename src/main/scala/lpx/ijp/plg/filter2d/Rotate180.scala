package lpx.ijp.plg.filter2d

/**
 * <h3>Description</h3>
 * 旋转 180 度
 *
 */
object Rotate180 extends Rotate(180, 'bicubic); //旋转180度
