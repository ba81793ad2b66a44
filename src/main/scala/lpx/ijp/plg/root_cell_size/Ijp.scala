/*
 * ImageJ plugin that declares its settings, shows them in one dialog and then runs one of three
 * measurements chosen by the mode setting. The separator entries are never read as values here;
 * they only split the settings into groups for each mode. The shape mode measures the active RGB
 * image, while both speed modes compare two open photographs.
 */
package lpx.ijp.plg.root_cell_size

import lpx.ijp.lib.ImgC
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.WinList

object Ijp extends LpxPlugIn {
  private val mode = arg("rootCellSizeMode", Seq('shape, 'speedDp, 'speedGlobal))

  private val sep1 = arg("-- shape --")
  private val intervalLayer = arg("intervalLayer", 29.0)
  private val gapLayer = arg("allowGapForLayerTrace", 30)
  private val rootAxisUnit = arg("rootAxisUnit", 200.0)
  private val dispImg = arg("dispImg", false)
  
  private val sep2 = arg("-- speed* --")
  private val sqSize = arg("sqSize", 32)
  
  private val sep3 = arg("-- speedDp --")
  private val drawLineInterval = arg("drawLineInterval", 1)
  private val plotElongLowLimit = arg("plotElongLowLimit", -10.0)
  
  private val sep4 = arg("-- speedGlobal --")
  private val step = arg("step", 1)
  private val maxSpeed = arg("maxSpeed", -1.0)
  private val maxDelta = arg("maxDelta", -1.0)
  private val doubleCheck = arg("doubleCheck", true)

  private val debug = arg("debug", false)

  def config(argStr: String) = runWithRgb { imp =>
    input(mode, sep1,
      intervalLayer, gapLayer, rootAxisUnit, dispImg, 
      sep2, sqSize, 
      sep3, drawLineInterval, plotElongLowLimit,
      sep4, step, maxSpeed, maxDelta, doubleCheck,
      sep0, debug)

    // Sends each result table, joined by newlines, to a destination named from the image title
    // with a layer_ or cellBorder_ prefix.
    def dispResults(layers: Array[String], cellBorders: Array[String]) {
      import lpx.ijp.lib.UtilIj.writeTo
      writeTo("layer_" + imp.getTitle())(layers.mkString("\n"))
      writeTo("cellBorder_" + imp.getTitle())(cellBorders.mkString("\n"))
    }

    mode.getSym match {
      // The shape mode needs an RGB image with a single-point ROI at the QC, and it passes
      // dispResults to Measure as the callback.
      case 'shape =>
        assert(ImgC.is(imp), "RGB image required")
        new Measure(
          ShapeMeasureCmd.qc(imp),
          intervalLayer().toFloat, gapLayer(), rootAxisUnit().toFloat,
          dispImg(),
          debug(),
          dispResults(_, _))

      case 'speedDp =>
        // The active image is paired with exactly one other open image, so exactly two images must
        // be open in total.
        val others = WinList.all.getImps.filter(_ != imp)
        assert(others.length == 1, "Two photographs are required")
        new lpx.ijp.plg.root_cell_size.elong_dyn_prog.ElongSpeedDp(imp, others.head, sqSize(), drawLineInterval(), plotElongLowLimit())

      case 'speedGlobal =>
        val imps = WinList.all.getImps
        // Both images are taken in window-list order, so the active image is not necessarily the
        // first.
        assert(imps.length == 2, "Two photographs are required")
        new lpx.ijp.plg.root_cell_size.elong_global_search.ElongSpeedPair(
          sqSize(),
          step(),
          maxSpeed(),
          maxDelta(),
          imps(0), imps(1),
          doubleCheck(),
          debug())
    }
  }
}
