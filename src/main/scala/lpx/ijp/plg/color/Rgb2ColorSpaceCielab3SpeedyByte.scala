/*
 * Singleton whose behaviour comes entirely from Rgb2ColorSpaceBase, with the symbol
 * 'CIELAB3_speedyByte as its only configuration.
 */
package lpx.ijp.plg.color

object Rgb2ColorSpaceCielab3SpeedyByte extends Rgb2ColorSpaceBase('CIELAB3_speedyByte)
