/*
 * Reads, rewrites and exports the slice labels of an ImageJ stack, and builds reordered copies of
 * a stack. Loops run over 0-based z and pass z+1 because ImageStack numbers slices from 1.
 * StackResequencer takes its order from a text file and StackSorter orders by label; both
 * duplicate each processor into a new stack via genIst.
 */
package lpx.ijp.plg.stk_filter

import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{ProcStk, UtilImg, UtilIj, UtilFile}
import scala.collection.mutable.ArrayBuffer

object SliceLabel {

  /**
   * Replaces every label with ImageStack's short form of that label.
   */
  def toShort(ist:ImageStack){
    ( 0 until ist.getSize).foreach{ z => ist.setSliceLabel( ist.getShortSliceLabel(z + 1), z + 1) }
  }
  
  def print( ist:ImageStack){
    UtilIj.resultWin("StkFilter_SliceLabel", Seq("z", "title") ){ maker =>
      val titles = UtilImg.ist2titles(ist)
      for( z <- 0 until titles.length ){
        maker.writeln( "%s\t%s".format(z, titles(z)) )
      }
    }
  }

  def stk2file( ist:ImageStack, filename:String, withZ:Boolean){
    val titles = UtilImg.ist2titles(ist)
    if(withZ){
      // A slice at z=0 titled "a" is written as the line "0 a".
      UtilFile.lines2file( titles.zipWithIndex.map{ case(s,i) => "%s %s".format(i, s) }, filename )
    }else{
      UtilFile.lines2file(titles, filename)
    }
  }

  def setAllSliceLabelTo( ist:ImageStack, newLabel:String) = (0 until ist.getSize).foreach{ z =>
    ist.setSliceLabel(newLabel, z+1)
  }

  def file2stk( filename:String, ist:ImageStack){
    val lines = UtilFile.file2lines( filename)
    // Line z of the file labels slice z+1, so extra or missing lines fail here instead of
    // mislabelling slices.
    require( lines.length == ist.getSize, "stack size mismatch")
    (0 until ist.getSize).foreach{ z =>
      ist.setSliceLabel(lines(z), z+1)
    }
  }

  def saveAllSlicesByLabel( ist:ImageStack, dirname:String){
    val titles = UtilImg.ist2titles(ist)
    // Each title becomes a file name, so a null label is rejected before any directory or file is
    // made.
    require( ! titles.contains(null), "null contained")
    UtilFile.mkDir(dirname)
    val ips = UtilImg.ist2ips(ist)
    ips.zipWithIndex.foreach{ case(ip,i) =>
      UtilImg.saveAsTiff( ip, dirname + "/" + titles(i) )
    }
  }

  class StackResequencer(filename:String) extends ProcStk {
    private val order = UtilFile.file2lines( filename).map{ line =>
      // Only the first blank-separated field counts, so "2 foo" selects slice index 2; indexes may
      // repeat or be skipped.
      line.trim().split("[ \t]+",2)(0).toInt
    }
    def titlePostfix = mkTitle("sr", filename)
    def procStk(ist: ImageStack) = UtilImg.genIst{ acc:ArrayBuffer[ (ImageProcessor,String) ] =>
      require( ist.getSize() == order.length, "slice size mismatch")

      val ipAndTitleArr = UtilImg.ist2ipsWithTitles(ist)
      order.foreach{ useZ =>
        val (ip, title) = ipAndTitleArr(useZ)
        acc += ((ip.duplicate(), title))
      }
    }
  }

  object StackSorter extends ProcStk {
    def titlePostfix = mkTitle("ss")
    def procStk(ist: ImageStack) = UtilImg.genIst{ acc:ArrayBuffer[( ImageProcessor, String )] =>
      // sortBy is stable, so slices with equal labels keep their original relative order.
      UtilImg.ist2ipsWithTitles(ist).sortBy( _._2 ).foreach{ case( ip, title) =>
        acc += ((ip.duplicate, title))

      }
    }
  }

}
