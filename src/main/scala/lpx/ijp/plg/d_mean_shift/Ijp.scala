package lpx.ijp.plg.d_mean_shift

import lpx.ijp.lib.LpxPlugIn

// ImageJ plugin to decompose the image into clusters
object Ijp extends LpxPlugIn {
  // Specify the dialog parameters.
  private val radius = arg("radius", 10.0)

  /**
   * The radius is read from the dialog as a Double and narrowed to Float before the processor is
   * built.
   */
  def config(argStr: String): Option[() => Any] = runWithGray( imp => {
    // Get the user input.
    input(radius, sep0, overwrite)

    // Go to process.
    new ProcStkDms(radius().toFloat)
  })
}
