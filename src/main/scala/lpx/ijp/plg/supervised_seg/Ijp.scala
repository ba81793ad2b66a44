/*
 * Plug-in entry point that reads parameters from dialogs and builds the processor for the chosen
 * ssMode. The forest settings from the first group become a DecForestBuilderParam for the two
 * forest-building modes, and genProb reaches both classification and forest application. Feature
 * images are chosen among open windows that match the current image in XY size and have more than
 * one slice. File dialogs for saving an ARFF or forest appear only when their flags are set.
 * Constructor arguments are evaluated left to right, so the feature dialog comes before the
 * save-file dialogs.
 */
package lpx.ijp.plg.supervised_seg

import lpx.ijp.lib._
import lpx.ijp.lib.LpxGenericDialog._
import lpx.ijp.lib.supl.{ DecForestBuilderParam, DecForestCommon, DecForestLoader, Estimators }

object Ijp extends LpxPlugIn {
  private val mode = arg("ssMode", Seq(
    'segMultiClassSelfForest
    , 'segMultiClassSelf
    , 'mkRegressionForest
    , 'applyForest))

  private val sep1 = arg("-- {seg|mk}*Forest --")
  private val numTrees = arg("numTrees", 100)
  private val numSelAttr = arg("numSelAttr", 0d)
  private val maxInLeaf = arg("maxInLeaf", 1d)
  private val bootstrap = arg("bootstrap", true)
  private val saveArff = arg("saveArff", false)
  private val saveForest = arg("saveForest", false)

  private val sep2 = arg("-- *Forest --")
  private val genProb = arg("genProb", false)

  private val featureImg = arg("featureImg", Choice.empty)

  /**
   * The main dialog is shown first. Every mode-specific dialog below reads values that were set
   * here.
   */
  override def config(argStr: String) = runWithRgb { imp =>
    input(mode
      , sep1
      , numTrees
      , numSelAttr
      , maxInLeaf
      , bootstrap
      , saveArff
      , saveForest
      , sep2
      , genProb
      , sep0
      , overwrite)

    /**
     * prepare dialog for feature image selection.
     * only images with the same XY size as the current image and more than one slice are valid.
     */
    def prepareFeatureImgDialog = {
      val winList = WinList.getSameXy(imp).filter(_.getStackSize > 1)
      // Fails with "feature image not found" when no open window qualifies.
      assert(winList.nonEmpty, "feature image not found")
      featureImg.resetChoice(winList)
      winList
    }

    /**
     * show a dialog to get feature image from user
     */
    def getFeatureImpByDialog = {
      val winList = prepareFeatureImgDialog
      input(featureImg)
      // The index is looked up in the same winList that filled the choices, so positions line up.
      winList.getImp(featureImg().idx)
    }

    def getDecForestParam(isRegression: Boolean) = {
      // Regression passes "R" as the score string and classification passes "-". Both use "-" as
      // the first argument to str2builder.
      val scoreStr = if (isRegression) "R" else "-"
      new DecForestBuilderParam(DecForestCommon.str2builder("-", scoreStr)
        , bootstrap()
        , numTrees()
        , numSelAttr()
        , maxInLeaf())
    }
    // These are defs, so a file dialog opens each time one is called; each mode calls them at most
    // once.
    def saveArffFilename =
      if (saveArff()) Some(UtilFile.selectByDialog("Arff filename to save", "w")) else None
    def saveForestFilename =
      if (saveForest()) Some(UtilFile.selectByDialog("Forest filename to save", "w")) else None

    mode.getSym match {
      case 'segMultiClassSelfForest ⇒
        new SegMultiClassSelfForest(
          getFeatureImpByDialog
          , getDecForestParam(false)
          , saveArffFilename
          , saveForestFilename
          , genProb())
      case 'segMultiClassSelf ⇒
        val winList = prepareFeatureImgDialog
        // featureImg is handed to the estimator dialog, so the chosen index is read only after
        // that dialog has run.
        val machine = Estimators.InputDialog.toFunc(Seq(featureImg), Seq())
        val impFeature = winList.getImp(featureImg().idx)
        new SegMultiClassSelf(impFeature, machine)
      case 'mkRegressionForest ⇒
        new MkRegressionForest(
          getFeatureImpByDialog
          , getDecForestParam(true)
          , saveArffFilename
          , saveForestFilename)
      case 'applyForest ⇒
        // No feature image is chosen here; the stack passed to procStk is used as the feature
        // input.
        new ApplyForest(DecForestLoader(UtilFile.selectByDialog("Forest filename to load", "r")), genProb())
    }
  }
}
