/*
 * Loads a decision forest and an ARFF file, estimates every data line, and hands the resulting
 * tab-separated text to string2file with the target "-". The forest's kind picks the columns.
 * Regression gives the estimate, plus the real last-column value when annotation is on.
 * Classification gives the class id and its label from the forest's cases, plus the real id and
 * label when annotated.
 */
package lpx.ijp.lib.supl

import lpx.ijp.lib.Util._
import lpx.ijp.lib.UtilFile._

object DecForestLoadAndUse extends AppBase {
  /* ------------
   * Main
   * ------------ */
  override def main(args:Array[String]):Unit = {
    if (args.length != 3) {
      usage("<decForestFile> <arffFile> <withAnn:T|f>")
    }
    val res = processFile(
      decForestFile = args(0),
      arffFile = args(1),
      withAnn = toBooleanWithDefault(args(2), true))
    string2file(res, "-")
  }

  /**
   * All output is appended to one builder from withStrBuilder, so nothing is written until the
   * whole ARFF has been estimated.
   */
  def processFile(decForestFile:String, arffFile:String, withAnn:Boolean):String = withStrBuilder(sb => {
    val estimator = DecForestLoader(decForestFile)
    val arff = Arff.loadFile(arffFile)
    val estimated = estimator.estimateArffRetArray(arff)

    estimator match {
      case decForForReg:DecForestForRegression => {
        if (withAnn) {
          sb.append("#estimated\treal\n")
          for (i <- 0 until estimated.length) {
            sb.append("%s\t%s\n".format(estimated(i), arff.valLines(i).last))
          }
        } else {
          for (e <- estimated) {
            sb.append("%s\n".format(e))
          }
        }
      }

      case decForForCla:DecForestForClassification => {
        if (withAnn) {
          // Annotated classification needs real class ids in the last column, so a regression ARFF
          // fails here with an IllegalArgumentException.
          require(arff.isRegression == false, "not annotated")
          sb.append("#estimatedClassId\testimatedClassLabel\trealClassId\trealClassLabel\n")
          for (i <- 0 until estimated.length) {
            // Estimates come back as numbers and are truncated to an index into cases, so 2.0
            // becomes id 2 and its label is cases(2).
            val e = estimated(i).toInt
            val r = arff.valLines(i).last.toInt
            sb.append("%s\t%s\t%s\t%s\n".format(e, decForForCla.cases(e), r, decForForCla.cases(r)))
          }
        } else {
          sb.append("#classId\tclassLabel\n")
          for (e <- estimated) {
            val ei = e.toInt
            sb.append("%s\t%s\n".format(ei, decForForCla.cases(ei)))
          }
        }
      }
    }
    ()
  })
}
