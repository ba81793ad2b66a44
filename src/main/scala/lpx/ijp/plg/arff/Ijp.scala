/*
 * The ImageJ plugin entry for ARFF tasks declares its dialog arguments and shows them in one
 * dialog. It then returns a deferred action that dispatches on the chosen mode to Common, to the
 * pixel processors, or to Arff conversions. File paths and the estimator are asked for in further
 * dialogs only when that action runs, through the helpers below. Each config call rebuilds the
 * annotation-image choices from the open windows before the dialog appears.
 */
package lpx.ijp.plg.arff

import ij.IJ
import ij.WindowManager

import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.WinList
import lpx.ijp.lib.LpxGenericDialog.Choice
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.Arff.loadFile
import lpx.ijp.lib.supl.Estimators.InputDialog

/**
 * LPX Arff
 */
object Ijp extends LpxPlugIn {

  /**
   * config matches these symbols verbatim, so renaming one here needs the same change in the match
   * below, spelling included, as with renameSpeciedLabel.
   */
  private val mode = arg("arffMode", Seq('listLabels, 'removeSpecifiedLabel, 'combineLabel, 'renameSpeciedLabel, 'confusionMatrix_, 'crossValidation_, 'saveDecForestFile__, 'useDecForestFile__, 'useDecForestFileWithAnnotatedArff__, 'toEstimatorStr__, 'classifyFtStk__, 'probabilitiesFromFtStk__, 'mkArffFileFromFtStkAnnSli_, 'mkArffFileFromImg2d__, 'toIp__, 'fromIpByColumnIsVectorOfCurSlice__, 'fromIpsByPixelLocation__))
  // common args
  private val sep1 = arg("-- crossValidation/confusionMatrix --")
  /**
   * Like the sep values, this argument takes only a text and no default value.
   */
  private val foldComment = arg("(fold -1 : leave one out validation)")
  private val fold = arg("fold", -1)
  private val seed = arg("seed", 1)
  // crossValidation
  private val sep2 = arg("-- crossValidation --")
  private val iter = arg("iter", 1)
  // remove/combine/renameLabel
  private val sep3 = arg("-- removeSpecifiedLabel --")
  private val removeLabel = arg("removeLabel", "foo")
  private val sep4 = arg("-- combineLabel/renameSpeciedLabel --")
  private val fromLabel = arg("fromLabel", "foo")
  private val toLabel = arg("toLabel", "bar")
  // mkArffFileFromImageStackWithAnnotatedSlice
  private val sep5 = arg("-- mkArffFileFromFtStkAnnSli --")
  private val annImg = arg("annImg", Choice.empty)
  private val ignore0 = arg("ignore0", true)

  def config(argStr: String) = {
    // This must run before input so that annImg offers the current windows. Its result is kept for
    // the mkArffFileFromFtStkAnnSli branch.
    val winListOpt = mkAnnImgCandidates()
    input(
      mode, 
      sep1, foldComment, fold, seed, 
      sep2, iter, 
      sep3, removeLabel, 
      sep4, fromLabel, toLabel, 
      sep5, annImg, ignore0, 
      sep0, overwrite
    )

    // The work is wrapped in a closure so it runs later. loadArffFile, srcFilename, dstFilename,
    // machine and machineStr each open a dialog when evaluated, and arguments are evaluated left
    // to right. So the order of arguments sets the order of dialogs: saveDecForestFile asks for
    // the source arff, then the estimator, then the destination.
    Some(() => {
      mode.getSym match {
        case 'listLabels => Common.listLabels(loadArffFile)
        case 'removeSpecifiedLabel => Common.removeSpecifiedLabel(loadArffFile, dstFilename("arff"), removeLabel())
        case 'combineLabel => Common.combineLabel(loadArffFile, dstFilename("arff"), fromLabel(), toLabel())
        case 'renameSpeciedLabel => Common.renameLabel(loadArffFile, dstFilename("arff"), fromLabel(), toLabel())
        case 'confusionMatrix_ => Common.confusionMatrix(loadArffFile, machine, fold(), seed()) 
        case 'crossValidation_ => Common.crossValidation(loadArffFile, machine, fold(), iter(), seed())
        case 'saveDecForestFile__ => Common.saveDecForestFile(srcFilename("arff"), machineStr, dstFilename("decForest"))
        case 'useDecForestFile__ => Common.useDecForestFile(srcFilename("decForest"), srcFilename("arff"))
        case 'useDecForestFileWithAnnotatedArff__ => Common.useDecForestFileWithAnnotatedArff(srcFilename("decForest"), srcFilename("arff"))
        case 'toEstimatorStr__ => UtilIj.writeln(machineStr)
        // The processors receive the machine function and build the estimator themselves, once per
        // processed stack.
        case 'classifyFtStk__ => procBase(IJ.getImage, false, new ClassifyFtStk(loadArffFile, machine))
        case 'probabilitiesFromFtStk__ => procBase(IJ.getImage, false, new ProbabilitiesFromFtStk(loadArffFile, machine))
        case 'mkArffFileFromFtStkAnnSli_ => {
          val istFt = IJ.getImage.getStack
          // The branch needs a current image at config time, and the same-size window list must
          // have more than one entry.
          require(winListOpt != None, "annotated image not found")
          require(winListOpt.get.size > 1, "annotated image not found")
          val ipAnn = UtilImg.imp2ip(winListOpt.get.getImp(annImg().idx)) 
          Common.mkArffFileFromFtStkAnnSli(istFt, ipAnn, ignore0(), dstFilename("arff or tsv or tif"))
        }
        case 'mkArffFileFromImg2d__ => Common.mkArffFileFromImg2d(IJ.getImage.getProcessor, dstFilename("arff or tsv or tif"))
        // The file is loaded once into arffwf, so the file dialog appears once while both the Arff
        // and its filename are used.
        case 'toIp__ => { val arffwf = loadArffFile; UtilImg.show(arffwf.arff.toIp(true), arffwf.filename) }
        case 'fromIpByColumnIsVectorOfCurSlice__ => {
          val dstFile = dstFilename("arff or tsv or tif")
          // An untitled image falls back to the name fromIp.
          val title = IJ.getImage.getTitle match {case "" => "fromIp" case t => t}
          Arff.fromIpByColumnIsVector(IJ.getImage.getProcessor, title).writeFile(dstFile)
        }
        case 'fromIpsByPixelLocation__ => {
          val dstFile = dstFilename("arff or tsv or tif")
          val title = IJ.getImage.getTitle match {case "" => "fromIp" case t => t}
          Arff.fromIpsByPixelLocation(UtilImg.imp2ips(IJ.getImage), title).writeFile(dstFile)
        }
      }
    })
  }

  // data loaders 
  private def loadArffFile = {
    // Asks for a source path, then loads the Arff and keeps the path alongside it.
    val (name) = srcFilename("arff")
    new ArffWithFilename(loadFile(name), name)  
  }
  private def srcFilename(s: String) = UtilFile.selectByDialog(s + " (src)", "r")
  private def dstFilename(s: String) = UtilFile.selectByDialog(s + " (dst)", "w")

  // estimator maker
  private def machineStr = InputDialog.toStr(Nil, Nil)
  private def machine = InputDialog.toFunc(Nil, Nil)

  // make annotated stack candidates ; also setup annImg Chioce ; annImg accept the same size stack
  private def mkAnnImgCandidates() = {
    // With no current image, the choice lists every window under a leading *empty* entry.
    // Returning None then makes the annotation mode fail its require.
    Option(WindowManager.getCurrentImage) match {
      case Some(imp) => {
        val winList = WinList.getSameXy(imp)
        annImg.resetChoice(winList)
        Some(winList)
      }
      case None => {
        annImg.resetChoice(WinList.all.addTitleToHead("*empty*"))
        None
      }
    }
  }
}
