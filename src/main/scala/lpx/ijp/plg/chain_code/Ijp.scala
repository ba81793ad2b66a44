/*
 * Plug-in entry point for the chain-code tools: it declares the dialog arguments, shows them for a
 * gray image and maps the chosen mode symbol to the processor that does the work.
 */
package lpx.ijp.plg.chain_code

import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {
  private val mode = arg("ccMode", Seq(
      'extractFromBi,
      'extractFromCurRoi,
      'extractFromRoiMgr,
      'extractLinesFromBi,
      'drawContour,
      'drawContourStepInt,
      'drawContourEachInt,
      'toLeftRightEdge,
      'fillByLeftRightEdges,
      'fillByLeftRightEdgesNest,
      'toClosedCurve,
      'toClosedCurveAndFill,
      'renumZ
  ))
  /**
   * Picks 8- over 4-connected tracing for the extract and closed-curve modes; the draw, edge, fill
   * and renumber modes ignore it.
   */
  private val connect8 = arg("connect8", true)
  private val sep1 = arg("-- toClosedCurveAndFill --")
  /**
   * Only toClosedCurveAndFill reads roiType.
   */
  private val roiType = arg("roiType", Seq('polygon, 'freeRoi, 'tracedRoi))
  def config(argStr: String) = {
    runWithGray {imp =>
      // The dialog must run before mode and the flags are read below.
      input(Seq(mode, connect8, sep1, roiType, sep0, overwrite))
      // Stateless modes return shared objects, while the others are built on each call with the
      // current options.
      mode.getSym match {
        case 'extractFromBi           => new ExtractFromBi(connect8())
        case 'extractFromCurRoi       => new ExtractFromRoi('curSli, imp, connect8())
        case 'extractFromRoiMgr       => new ExtractFromRoi('mgrAll, imp, connect8())
        case 'extractLinesFromBi      => new ExtractLinesFromBi(connect8())
        case 'drawContour             => DrawContour
        case 'drawContourStepInt      => DrawContourStepInt
        case 'drawContourEachInt      => DrawContourEachInt
        case 'toLeftRightEdge         => ToLeftRightEdge
        // The two fill modes differ only in nest, which makes the Nest variant toggle the fill at
        // every edge.
        case 'fillByLeftRightEdges    => new FillByLeftRightEdge(false)
        case 'fillByLeftRightEdgesNest=> new FillByLeftRightEdge(true)
        case 'toClosedCurve           => new ToClosedCurve(connect8())
        case 'toClosedCurveAndFill    => new ToClosedCurveAndFill(connect8(), roiType.getSym)
        case 'renumZ                  => RenumZ
      }
    }
  }
}
