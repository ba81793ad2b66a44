package lpx.ijp.plg.filter2d

/**
 * <h3>Description</h3>
 * 旋转270度
 *
 */
object Rotate270 extends Rotate(270, 'bicubic); //旋转270度
