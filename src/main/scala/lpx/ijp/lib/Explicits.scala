package lpx.ijp.lib

/**
 * Imported by plg/color (ColorSpace2Rgb, ConvFromRgbByStk, Rgb2ColorSpaceBase); they take nothing
 * from it that UtilImg and lpx.ijp.lib do not already give.
 */
object Explicits
