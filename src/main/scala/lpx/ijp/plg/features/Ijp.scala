/*
 * Builds and returns one processor for the current image, chosen by the mode argument.
 * Common.sym2featureSet turns the feature symbol into a feature set, and that set goes to every
 * processor. Depending on the mode, config also collects window sizes and steps, rectangles from
 * the ROI Manager, an output file, or one input directory per class.
 */
package lpx.ijp.plg.features

import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilRoiMgr
import lpx.ijp.lib.UtilRoi
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.SqZ

object Ijp extends LpxPlugIn {

  private val feature = arg("feature", Common.featureSetsSymbols)

  private val mode = arg("mode", Seq(
    'eachSliceToTable,
    'mapSqToImg, 'roiMgrToImg,
    'stk2arffClassification__, 'stk2arffRegression__,
    'dirs2arffStkUnit__, 'dirs2arffSliUnit__, 'dirs2arffSpecSliUnit__))

  private val includeXy = arg("includeXy", false)

  private val sep1 = arg("-- *mapSqToImg --")

  private val sizeX = arg("sizeX", 16)
  private val sizeY = arg("sizeY", 16)
  private val stepX = arg("stepX", 16)
  private val stepY = arg("stepY", 16)

  /**
   * numClasses and useZ are requested only by the dirs2arff modes, in their own second input call.
   */
  private val numClasses = arg("numClasses", 2)
  private val useZ = arg("useZ", 0)

  override def config(argStr: String) = runWithRgb{ imp =>
    input(feature, mode, includeXy, sep1, sizeX, sizeY, stepX, stepY)
    val ft = Common.sym2featureSet(feature.getSym)
    val proc = mode.getSym match {

      case 'eachSliceToTable       => new EachSliceToTable(ft)

      case 'mapSqToImg => {
        new MapSqToImg(ft, sizeX.apply, sizeY.apply,
          stepX.apply, stepY.apply, includeXy.apply)
      }

      case 'roiMgrToImg => {
        assert(UtilRoiMgr.isActive, "ROI Manager not activated")
        // Only rectangular ROIs are kept, and each becomes an SqZ; any other ROI shapes are
        // dropped.
        new SqzsToImg(ft, UtilRoiMgr.getAll.filter(UtilRoi.isRect(_))
          .map(SqZ.fromRoi(_)), includeXy.apply)
      }

      case 'stk2arffClassification__ => {
        // An image with a single slice fails this assertion.
        assert(imp.getStackSize >= 2, "stack required.")
        val f = UtilFile.selectByDialog("specity output ARFF...", "w")
        new StkToArff(ft, asRegression = false, f)
      }
      case 'stk2arffRegression__ => {
        assert(imp.getStackSize >= 2, "stack required.")
        val f = UtilFile.selectByDialog("specity output ARFF...", "w")
        new StkToArff(ft, asRegression = true, f)
      }

      case 'dirs2arffStkUnit__ | 'dirs2arffSliUnit__ | 'dirs2arffSpecSliUnit__ => {
        // Only the spec-slice mode asks for useZ and passes Some(useZ); the other two modes pass
        // None.
        val useZo = mode.getSym match {
          case 'dirs2arffSpecSliUnit__ => {
            input(numClasses, useZ)
            Some(useZ.apply)
          }
          case _ => {
            input(numClasses)
            None
          }
        }
        assert(numClasses.apply >= 2, "numClasses must be >= 2")
        // Prompts once per class, for example "class 1 / 3" through "class 3 / 3" when numClasses
        // is 3.
        val dirs = (0 until numClasses.apply).map { i =>
          UtilFile.selectByDialog("specify input directory: class %s / %s".format(
            i + 1, numClasses.apply), "rd")
        }.toArray
        val f = UtilFile.selectByDialog("specity output ARFF or TSV or TIFF file...", "w")
        // The flag is true only in stack-unit mode; the info path is the output path with ".info"
        // appended.
        new DirsToArff(ft, mode.getSym == 'dirs2arffStkUnit__, useZo, dirs, f, f+".info")
      }
    }
    proc
  }

}
