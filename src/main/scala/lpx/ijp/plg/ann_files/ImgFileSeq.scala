package lpx.ijp.plg.ann_files

import scala.collection.mutable.ArrayBuffer
import scala.collection.mutable.HashMap
import scala.collection.mutable.HashSet

import ij.ImagePlus
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile

// utils for annotating images
// saving annotation info to text file etc. 
class ImgFileSeq (files : Array[ImgFile]) {

  /**
   * -1 means no file is current yet, so the save methods do nothing until getNext or
   * getUnannotated has moved to an entry.
   */
  private var idx = -1
  
  // delta is negative for backward
  // and positive for forward
  def getNext (delta : Int) : (ImgFile, ImagePlus) = {
    
    idx += delta;
    
    var f : ImgFile = null
    var impOpt : Option[ImagePlus] = None
    var step = delta
    var tries = 0
    
    // skip entries whose image cannot be opened
    while (impOpt == None) {
      require (tries <= 2 * files.length + 2, "no image can be opened")
      tries += 1
      
      // Clamping keeps the index in range: stepping before the first entry stays on entry 0, and
      // stepping past the last stays on the last.
      if (idx < 0) {
        idx = 0
        step = -step
      }
        
      if (idx >= files.length) {
        idx = files.length - 1
        step = -step
      }
        
        f = files (idx)
        impOpt = f.openAsImp ()
        if (impOpt == None)
          // An entry that cannot be opened is skipped in the same direction, turning back at either
          // end, so the next readable one is shown.
          idx += step
    }
    
    // The loop ends only once impOpt is Some, so this match cannot fail.
    val imp = impOpt match {
      case Some (p) => p
    }
    
    imp setTitle (getWinTitle (f))
    
    (f, imp)
  }
  
  // get the next entry in subset of files unannotated
  def getUnannotated (delta : Int) : Option[(ImgFile, ImagePlus)] = {
    require (delta != 0, "delta must be != 0")
    
    val startIdx = idx

    idx += delta
    while (idx >= 0 && idx < files.length) {
      val f = files(idx)
      if (! f.isAnnotated) 
        f.openAsImp match {
          case None =>
          case Some (imp) =>
            imp setTitle (getWinTitle (f))
            return Some((f, imp))
        }
      
      idx += delta
    }
    
    // If no unannotated entry opens in this direction, the current position is kept unchanged.
    idx = startIdx
    None
  }
  
  // restore files(idx)'s rois in roiMgr
  def restoreRoiMgr () {
    files (idx).updateRoiMgr
  }
  
  // delete files(idx)'s annotation
  // and return a tuple of file and
  // opened imageplus (with title been set to imagefile info)
  def deleteAnns () : (ImgFile, ImagePlus) = {
    val f = files(idx).deleteAnns
    // The returned ImgFile is stored back so the sequence holds the cleared annotations.
    files(idx) = f
    
    f.updateRoiMgr
    val imp = f.openAsImp.get
    imp setTitle (getWinTitle (f))
    (f, imp)
  }
  
  /**
   * The position is always the current idx, not f's own index. For example, idx 0 of 10 files
   * gives "1/10 ...".
   */
  private def getWinTitle (f : ImgFile) : String = {
    "%s/%s %s %s" format (idx + 1, files.length, f.getImpTitleStr, f.filename)
  }
  
  def curWinTitle () : String = getWinTitle (files (idx))
  
  // saving annotation in the roi manager as current file's
  def saveCurFileByRoiMgr (dstFilename : String) {
    if (idx != -1) 
      files(idx) = files(idx).updateFromRoiMgrAndSaveToFile (dstFilename)
  }
  
  def saveLabel (dstFilename : String, label : Int) {
    if (idx != -1)
      files (idx) = files(idx).updateLabelAndSaveToFile (dstFilename, label)
  }
  
  def deleteAndSave (dstFilename : String) {
    if (idx != -1)
      files (idx) = files (idx).updateAndSaveIfChange (Array.empty[Ann], dstFilename)
  }
  
}

object ImgFileSeq {

  // format: 
  // filename : [anns] : [anns] : ..
  def loadAnnFile (src : String) : Array[ImgFile] = {

    Util.accArr (( buf : ArrayBuffer[ImgFile]) => {

      Util.accMap (( file2idx : HashMap[String, Int]) => {

        UtilFile.file2linesIter (src)(( l : String, lineNum : Int) => {
          val flds = l split " : "
          require (! flds.isEmpty, "invalid format: %s:%s %s" format (src, lineNum, l))

          val f = flds (0)
          val ars = flds drop 1  map AnnBase.apply

          // A repeated filename replaces the earlier entry but keeps its first position.
          if (file2idx contains f)
            buf (file2idx(f)) = new ImgFile (f, ars)
          else {
            buf += new ImgFile (f, ars)
            file2idx (f) = buf.size - 1
          }
          
        })

      })

    })

  }

  // the file contains a list of image files, one in each line
  // which will be annotated
  // every entry of dst must be listed in src; its annotations
  // are loaded for that file
  def loadFilesForAnnotate (src : String, dst : String) : ImgFileSeq = {
    require (! UtilFile.isSameName (src, dst), "src == dst")
    
    val imgFiles = Util.accArr ( (acc : ArrayBuffer[ImgFile]) => {
      UtilFile.file2linesIter (src)(( l, lineNum ) => {
        val f = (l split " : ")(0)
        // Lines whose path is not a regular file are dropped, so indices follow only the existing
        // files.
        if (UtilFile isNormalFile f) {
          acc += new ImgFile (f, null)
        }
      })
      
      require ( ! acc.isEmpty, "file not found")
      
      if (UtilFile isNormalFile dst) {
        
        val filename2idx = acc.zipWithIndex.map ( t => (t._1.filename, t._2) ).toMap
        
        UtilFile.file2linesIter( dst)((l, lineNum) => {
          val flds = l split " : "
          require ( ! flds.isEmpty, "invalid format: dst %s:%s %s" format (dst, lineNum, l))
          val f = flds(0)
          
          require (filename2idx contains f, "%s not contained in src" format f)
          val ars = flds drop 1  map AnnBase.apply
          // Annotations from dst replace the empty entry at that file's position in src order.
          acc (filename2idx(f)) = new ImgFile(f, ars)
        })
      }
    
    })
    
    new ImgFileSeq (imgFiles)
  }
  
  // get a list of labels from the entries
  def getLabelSet (imgFiles : Array[ImgFile]) : Set[Int] = {
    Util.accSet ( (labels : HashSet[Int]) => {
      for (f <- imgFiles; ann <- f) {
        ann match {
          case AnnLabel(v) => labels += v
          case _ =>
        }
      }
    }).toSet
  }
}
