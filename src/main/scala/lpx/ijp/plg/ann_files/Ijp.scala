/*
 * Either opens an annotation interface over a source file list, writing results to a destination
 * list, or turns an annotated list into a cropped image stack. config collects the arguments,
 * picks the branch by mode, asks for files by dialog and returns the chosen work as a deferred
 * function.
 */
package lpx.ijp.plg.ann_files
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ImgBase
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg
object Ijp extends LpxPlugIn {
  private val mode = arg("mode", Seq('annotateFiles__, 'cropToStk_))
  private val sep1 = arg("-- crop* --")
  private val calcOnly = arg("calcOnly", true)
  private val resize = arg("resize", true)
  private val imgType = arg("imgType", ImgBase.symbols)
  private val numX = arg("numX", -1)
  private val numY = arg("numY", -1)
  private val rem1 = arg("-1: max, -2: mean, -3: min")
  /**
   * These carry the same values as the rem1 label; numX and numY default to -1, which is Max.
   */
  val Max  = -1
  val Mean = -2
  val Min  = -3
  
  override def config(argStr:String) = {
    input(mode, sep1, calcOnly, resize, imgType, numX, numY, rem1)
    mode getSym match {
    case 'annotateFiles__ =>
      val src = UtilFile.selectByDialog("src filelist", "r")
      val dst = UtilFile.selectByDialog("annotated(dst) filelist", "w")
      // The file dialogs run during config, while loading and the interface wait inside the
      // returned function.
      Some(()=>new UserInterface(ImgFileSeq.loadFilesForAnnotate(src, dst), dst).run())
    case 'cropToStk_  =>
      val file    = UtilFile.selectByDialog("annotated filelist", "r")
      val imgBase = ImgBase.fromSymbol(imgType getSym)
      Some(()=> 
        if(calcOnly()) {
          val annFile = ImgFileSeq.loadAnnFile(file)
          val (a,b,c,d,e) = CropToStk.calcDim(annFile, imgBase, numX(), numY())
          UtilIj.writeln("X:%s * Y:%s * R:%s (%s files) %s bytes" format (a,b,c,d,e))
        }
        else
          UtilImg.show(CropToStk(file, resize(), imgBase, numX(), numY()), file)
      )
    }
  }
}
