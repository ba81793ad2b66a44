/*
 * Saves every open image as a TIFF into a newly created directory. The directory is either chosen
 * by dialog or is a timestamped "lpx-" folder under java.io.tmpdir. Afterwards it logs the
 * directory, or "image not found" if there was no image.
 */
package lpx.ijp.plg.ij_tool

import lpx.ijp.lib.Util
import collection.mutable.HashSet
import java.io.File
import ij.{ImagePlus, WindowManager}

import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg

object SaveAll {
  def proc(specifyDir: Boolean): Unit = {
    val dirName =
        if (specifyDir) UtilFile.selectByDialog("specify dest dir name...", "w")
        else getTmpDir()
    val dir = new File(dirName)
    // mkdir returns false when the directory already exists or its parent is missing, so an
    // existing directory is never reused.
    require(dir.mkdir, "can't make directory: " + dirName)

    val savedFiles: Array[String] = Option(WindowManager.getIDList) match {
    case Some(ids) => saveAndCloseImgs(ids, dirName)
    case None => Array[String]()
    }
    val msgPostfix = savedFiles.length match {
    case 0 => "image not found"
    case _ => dirName
    }
    UtilIj.writeln("Lpx_IjTool.SaveAll: %s".format(msgPostfix))
  }

  private def getTmpDir(): String = {
    val tmpBase = new File(System.getProperty("java.io.tmpdir"))
    require(tmpBase.isDirectory, "property java.io.tmpdir (%s) is not directory".format(tmpBase))
    new File(tmpBase + "/lpx-" + Util.getIsoDateTime()).toString()
  }
  private def saveAndCloseImgs(imgIds: Array[Int], dirName: String): Array[String] = {
    import UtilImg.saveAsTiff
    val hash = new HashSet[String]()
    val exts = Array(".tif", ".tiff", ".jpg", ".png", ".bmp", ".gif")
    // This makes file names distinct across images. For example, three titles "a" become a, a_1
    // and a_2.
    def getUniq(base: String, cand: String, addNum: Int): String = {
      if (hash.contains(cand)) getUniq(base, base + "_" + addNum, addNum + 1)
      else {hash += cand; cand}
    }
    for (id <- imgIds) yield {
      val imp: ImagePlus = WindowManager.getImage(id)
      var title0: String = imp.getTitle.replace(" ", "_")
      // A known image extension is dropped after spaces become underscores, so "cell 1.tif"
      // becomes "cell_1".
      title0 = if (!exts.exists(title0.endsWith(_))) title0 else {
          title0.substring(0, title0.lastIndexOf("."))}
      // Slashes are replaced so that a title cannot point into a subdirectory.
      title0 = title0.replace("/", "_")
      val title = getUniq(title0, title0, 1)
      val filename = dirName + "/" + title + ".tif"
      saveAsTiff(imp, filename)
      filename
    }
  }
}
