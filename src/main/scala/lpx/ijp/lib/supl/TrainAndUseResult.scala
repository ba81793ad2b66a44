/*
 * Holds one estimate per target row and renders them either as a one-column ARFF or as plain
 * lines.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util
import java.io.{ PrintWriter, StringWriter }

class TrainAndUseResult(arff: Arff, estimated: Array[Float]) {
  val size = estimated.size
  private def estimatedArff: Arff = {
    val arr = Array.ofDim[Array[Float]](size)
    for (i <- 0 until size) arr(i) = Array(estimated(i))
    // Reuses the training set's last attribute as the single column, so three estimates become
    // three one-value rows.
    new Arff("estimated", Array(arff.attrs.last), arr)
  }

  def summaryStr(fmt: String): String = fmt.toLowerCase match {
    case "arff" => {
      val sw = new StringWriter
      estimatedArff.writeTo(new PrintWriter(sw))
      sw.toString
    }
    // Any format other than arff, in any letter case, prints each estimate on its own line.
    case _ => Util.withStrBuilder(sb => {
      for (i <- 0 until size) sb.append("%s\n".format(estimated(i)))
    })
  }
}
