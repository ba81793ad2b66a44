/*
 * Singleton whose behaviour comes entirely from Rgb2ColorSpaceBase, with the symbol 'HSV as its
 * only configuration.
 */
package lpx.ijp.plg.color

object Rgb2ColorSpaceHsv extends Rgb2ColorSpaceBase('HSV)
