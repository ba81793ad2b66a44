/*
 * Runs the same conversion as an ImageJ plugin that needs no input image. config reads the dialog
 * arguments and maps them into Options, then returns a DirToStk for the plugin base to run. The
 * file list comes either from a directory chosen by picking any file in it, read flat or
 * recursively, or from a list file whose lines are read by UtilFile.file2files and turned into
 * names. When the title argument is empty, the path of the chosen directory or list file becomes
 * the title.
 */
package lpx.ijp.plg.dir_to_stk

import lpx.ijp.lib.Img8
import lpx.ijp.lib.Img16
import lpx.ijp.lib.ImgC
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilFile

object Ijp extends LpxPlugIn {
  private val mode = arg(
    "dirToStkMode",
    Seq('dirNonRecursive__, 'dirRecursive__, 'fromFilenameListedFile__)
  )
  private val prefix = arg("prefix", "")
  private val postfix = arg("postfix", "")
  private val selectSlice = arg("selectSlice", -1)
  private val wantType = arg("wantType", Seq('byte, 'short, 'float, 'rgb))
  private val scaleType = arg("scaleType", true)
  private val horizLong = arg("horizLong", false)
  private val canvasWidth = arg("canvasWidth", -1)
  private val canvasHeight = arg("canvasHeight", -1)
  private val position = arg(
    "position",
    Seq('upperLeft, 'upperRight, 'lowerLeft, 'lowerRight,
      'center,
      'equalFit, 'inequalFit)
  )
  private val interpolation = arg(
    "interpolation",
    Seq('nearestNeighbor, 'bilinear, 'bicubic)
  )
  private val imgTitle = arg("imgTitle", "")

  override def config(argStr: String) = runWithNoInput {
    input(mode, prefix, postfix, selectSlice,
      wantType, scaleType, horizLong,
      canvasWidth, canvasHeight, position, interpolation,
      imgTitle
    )
    val base = wantType.getSym match {
      case 'byte => Img8
      case 'short => Img16
      case 'float => ImgF
      case 'rgb => ImgC
    }

    // The default of -1 means no slice is selected, so every slice of each file is used.
    val selectSliceOpt = if (selectSlice() >= 0) Some(selectSlice()) else None
    // s holds the chosen directory or list-file path and serves only as the fallback title.
    val (s, names) = mode.getSym match {
      case 'dirNonRecursive__ ⇒
        val dirName = getDirName
        dirName.given → dirName.getChild_
      case 'dirRecursive__ ⇒
        val dirName = getDirName
        dirName.given → dirName.getChildRecursive_
      case 'fromFilenameListedFile__ ⇒
        val listFileName = new UtilFile.Name(UtilFile.selectByDialog("Specify list file", "r"))
        val names = UtilFile.file2files(listFileName.given).map(new UtilFile.Name(_))
        listFileName.given → names
    }

    val imgTitleToUse = if (imgTitle().isEmpty) s else imgTitle()
    // Negative canvas sizes become None, so DirToStk falls back to the largest image dimensions.
    val opts = Options(
      prefix(), postfix(), selectSliceOpt, base,
      scaleType(), horizLong(),
      Common.positiveOrNone(canvasWidth()), Common.positiveOrNone(canvasHeight()),
      position.getSym, interpolation.getSym
    )
    // Only regular files are passed here; prefix and postfix filtering happens inside DirToStk.
    new DirToStk(names.filter(_.isNormalFile), imgTitleToUse, opts)
  }

  /**
   * The user picks any file, and only its directory is kept.
   */
  private def getDirName = new UtilFile.Name(UtilFile.selectByDialog("Specify file in target directory", "r")).dir_
}
