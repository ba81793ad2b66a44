/*
 * Builds one montage from a BMU table and an image stack. Each non-blank table line is paired with
 * the stack image at the same position. The output is a grid of map units, each cell filled with
 * the image whose vector lies closest to that unit; cells no vector maps to are left as created.
 */
package lpx.ijp.lib.cluster

import ij.process.ImageProcessor
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg

import lpx.ijp.lib.ImgBase

object BlSomVisualizeFromVecToBmu extends Util.AppBase {
  case class VecToBmu(idx: Int, bmuX: Int, bmuY: Int, diff: Float)
  
  override def main(args: Array[String]): Unit = {
  	if( args.length != 3 ){
  	  usage("<vecToBmu file (output of BlSomSaveVecToBmuEachIter)> <image stack file> <dst file>")
  	}
  	
  	apply(args(0), UtilImg.openAsIpsOrRaise(args(1)), args(2))
  }
  
  def apply(vecToBmuFile: String, ipsImg: Array[ImageProcessor], dstFile: String): Unit = {
  	val relations = UtilFile.file2lines(vecToBmuFile).filter(!_.trim.isEmpty).zipWithIndex.map{
      case (s,idx) =>
      	val flds = s.split("[ \t]+")
      	require(flds.length == 3)
      	VecToBmu(idx, flds(0).toInt, flds(1).toInt, flds(2).toFloat)
  	}
  	
  	// The grid size is the largest coordinate seen plus one: a maximum x of 9 gives 10 columns.
  	val numUnitX = relations.map{ _.bmuX }.max + 1
  	val numUnitY = relations.map{ _.bmuY }.max + 1
  	// The table must have exactly one line per stack image.
  	require(relations.length == ipsImg.length)
  	// Every cell is sized after the first image.
  	val (w,h) = UtilImg.dim(ipsImg.head)
  	val ipDst = ImgBase(ipsImg.head).mk(w*numUnitX, h*numUnitY)
  	
  	Range(0,numUnitY).foreach{ y =>
  	  Range(0,numUnitX).foreach{ x =>
  	    getNearestIdx(relations, x, y).foreach{ idx =>
  	      ipDst.insert(ipsImg(idx), x*w, y*h)
  	    }
  	  }
  	}
  	
  	UtilImg.saveAs(ipDst, dstFile)
  }
  
  /**
   * Strict comparison keeps the earliest line when distances tie; returns None when no line names
   * this unit.
   */
  private def getNearestIdx(relations: Seq[VecToBmu], atX: Int, atY: Int): Option[Int] = {
    var resIdx = -1
    var minDiff = Float.MaxValue
    
    for( VecToBmu(idx, x, y, diff) <- relations ){
      if( x == atX && y == atY && diff < minDiff ){
        resIdx = idx
        minDiff = diff
      }
    }
    
    if( resIdx == -1 ) None else Some( resIdx )
  }
}
