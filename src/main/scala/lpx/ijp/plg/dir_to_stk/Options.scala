/*
 * Holds every setting DirToStk reads and parses them from ten command-line strings in the order
 * given by usage, with a default for each field. toTitleStr turns the settings into the suffix of
 * the output title.
 */
package lpx.ijp.plg.dir_to_stk

import lpx.ijp.lib.ImgBase

case class Options(
  prefix: String,
  postfix: String,
  selectSlice: Option[Int],
  imgBase: ImgBase,
  scaleType: Boolean,
  horizLong: Boolean,
  canvasWidth: Option[Int],
  canvasHeight: Option[Int],
  position: Symbol,
  interpolation: Symbol) {
  /**
   * Joins the fields with "@" and writes -1 for absent options, so upperLeft with nothing else set
   * ends in "-1@-1@upperLeft@nearestNeighbor".
   */
  def toTitleStr: String = Seq(
    prefix, postfix, selectSlice.getOrElse(-1),
    imgBase.toChar, horizLong,
    canvasWidth.getOrElse(-1), canvasHeight.getOrElse(-1),
    position.name, interpolation.name
  ).mkString("@")
}

object Options {
  def apply(args: Array[String]): Options = {
    import lpx.ijp.lib.Util._
    // Callers pass exactly ten arguments, after dropping their own positional ones.
    require(args.size == 10)
    Options(
      toStrWithDefault(args(0), ""),
      toStrWithDefault(args(1), ""),
      Common.positiveOrNone(toIntWithDefault(args(2), -1)),
      ImgBase.str2base(args(3)),
      toBooleanWithDefault(args(4), true),
      toBooleanWithDefault(args(5), false),
      Common.positiveOrNone(toIntWithDefault(args(6), -1)),
      Common.positiveOrNone(toIntWithDefault(args(7), -1)),
      toSymbolWithDefault(args(8), 'upperLeft),
      toSymbolWithDefault(args(9), 'nearestNeighbor)
    )
  }

  val usage = "<prefix|-> <postfix|-> <selectSlice|-> <imgType B|S|F|C> <scaleType: T|f|-> <horizLong: t|F|-> <canvasWidth|-> <canvasHeight|-> <position: upperLeft|upperRight|lowerLeft|lowerRight|center|equalFit|inequalFit|-> <interpolation: nearestNeighbor|bilinear|bicubic|->"
}
