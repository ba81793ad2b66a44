/*
 * Maps format names to functions that read a DistMat from a file or write one, for the
 * command-line tools. A top file holds a "# dim" header and farthest-pair lines, which its reader
 * rebuilds into a symmetric matrix.
 */
package lpx.ijp.lib.supl

import ij.process.ImageProcessor
import lpx.ijp.lib.UtilFile
import ij.plugin.TextReader
import lpx.ijp.lib.UtilImg

private object DistMatInputOutputUtil {
  val names = "tsv|arff|tiff|top-N"
  /**
   * Splits at the first hyphen run only, so "top-10" gives ["top","10"] and a plain "top" gives
   * one field.
   */
  private def splitName(name:String) = name.split("[-]+", 2)
  
  def name2outputFunc(name:String) : (String, DistMat) => Unit = {
    val flds = splitName(name)
    flds(0).toLowerCase match {
      case "tsv" => (dst, dm) => {
        UtilFile.withWriter(dst, false){
          pw => dm.matrix.foreach{x => pw.println(x.map(_.toString).mkString("\t")) }
        }
      }
      case "arff" => (dst, dm) => dm.toArff().writeFile(dst)
      case "tiff" => (dst, dm) => UtilImg.saveAsTiff(dm.toIp, dst)
      case "top" => {(dst, dm) =>
        UtilFile.withWriter(dst, false){ pw =>
          pw.println("# %s".format(dm.numDim))
          // With no count, writes numDim/2 pairs. A given count is capped at numDim, so "top-20"
          // on 6 atoms writes 6.
          pw.print(dm.getFarPairsAsStr(if(flds.length==1) dm.numDim/2 else flds(1).toInt min dm.numDim))
        }
      }
    }
  }
  
  private def ip2distMat(ip:ImageProcessor) : DistMat = {
    val (numDim, dimY) = UtilImg.dim(ip)
    assert(numDim == dimY, "numX != numY")
    new DistMat(UtilImg.ipToArr(ip))
  }
  
  def name2inputFunc(name:String) : (String) => DistMat = {
    splitName(name)(0) match {
      case "tsv" => filename => {
        val ip = new TextReader().open(filename)
        ip2distMat(ip)
      }
      case "arff" => filename => {
        val ip = Arff.loadFile(filename).toIp(false)
        ip2distMat(ip)
      }
      case "tiff" => filename => ip2distMat(UtilImg.openAsIpOrRaise(filename))
      case "top" => {filename =>
        val lines = UtilFile.file2lines(filename)
        // the first line is "# <dim>"
        val dim = lines(0).drop(2).toInt
        val matrix = Array.ofDim[Float](dim, dim)
        // Each line is rank, indexA, indexB, distance. The rank is ignored and the distance is
        // stored at both (x,y) and (y,x), so unlisted pairs and the diagonal stay 0.
        lines.drop(1).foreach { l =>
          val flds = l.split("[\t ]+")
          assert(flds.length == 4, "invalid format")
          val x = flds(1).toInt
          val y = flds(2).toInt
          val d = flds(3).toFloat
          matrix(x)(y) = d
          matrix(y)(x) = d
        }
        new DistMat(matrix)
      }
    }
  }

}
