package lpx.ijp.plg.morpho_er

/**
 * Pixel labels written by Segmented and matched in Measure.split.
 */
object Constants {
  final val intBg = 0
  final val intTube = 1
  final val intSheet = 2
  final val intBody = 3
  final val intIgnore = 4
}
