/*
 * Singleton whose behaviour comes entirely from Rgb2ColorSpaceBase, with the symbol
 * 'CIELAB2_speedy as its only configuration.
 */
package lpx.ijp.plg.color

object Rgb2ColorSpaceCielab2Speedy extends Rgb2ColorSpaceBase('CIELAB2_speedy)
