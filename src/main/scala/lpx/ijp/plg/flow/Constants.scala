package lpx.ijp.plg.flow

object Constants {
  val ImpProp = "LpxFlow"
  val TableTitle = "flow-table"

  val UnitOfPixelLength = "nm"
  val UnitOfFrameTime = "ms"
  /**
   * Evaluates to "nm/ms", so it always follows both units above.
   */
  val UnitOfSpeed = "%s/%s".format(UnitOfPixelLength, UnitOfFrameTime)

  val HistogramBin = 256

  /** Whether to print debug messages. */
  val Debug = false
  /** Whether to print time benchmarks. */
  val Benchmark = true
}
