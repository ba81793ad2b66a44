/*
 * Holds a cross-validation confusion matrix indexed mat(predicted)(actual) and derives per-class
 * totals, accuracy, sensitivity, specificity and predictive value from it. Every derived val is
 * computed once at construction, so changing mat afterwards leaves them stale. The field-sequence
 * helpers return cells that callers join with their own separator. toString, toTsvString, mkIp and
 * makeWin each render the whole matrix, as a padded table, a tab table, an ImageJ image or a
 * result window.
 */
package lpx.ijp.lib.supl

import scala.collection.mutable.ArrayBuffer
import ij.process.ImageProcessor

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.ImgF

/** ConfusionMatrixMaker の作成結果を表すクラス. */
final class ConfusionMatrix (
  /** 混同行列.
    * 第一添字が推定値、第二添字が実測値に対応し、混同行列 M の場合の i 行目 j 列を M[i][j] と表すと
    * 第一添字は M[i]、第二添字は M.map(_(j)) で表される。 */
  val mat: Array[Array[Int]],
  /** mat の m 行目のデータがどのクラスを表すかを持つ配列. */
  val classNames: Array[String],
  /** 学習に使った fold 数.
    *
    * leave-one-out の場合は arff ファイルのデータ数に一致する。 */
  val fold: Int,
  /** クロスバリデーションの結果個々のデータに対する結果.
    *
    * 要素の順番に意味はない */
  val resultElems: Array[ConfusionMatrixResultElem]) {

  import Util.{withStrBuilder, accArr}

  val nClass: Int= {
    val n = mat.length
    // Only the row count and the length of the first row are checked. An empty matrix fails here,
    // before the later vals that depend on nClass are built.
    require(n > 0 && mat(0).size == n, "invalid mat")
    n
  }

  /** mat を第一添字方向に足しこんで得られるもので、
    * 各クラスの実データ数を表す。 */
  val actuals: Array[Int] = {
    val arr = new Array[Int](nClass)
    // Column sums, because the second index is the actual class: for mat [[5,1],[2,7]] actuals is
    // [7,8].
    for (i <- 0 until nClass; j <- 0 until nClass) arr(j) += mat(i)(j)
    arr
  }

  /** mat を第二添字方向に足しこんで得られるもので、
    * 各クラスの予測データ数を表す。 */
  val predicted: Array[Int] = {
    val arr = new Array[Int](nClass)
    // Row sums over the predicted index: the same example gives predicted [6,9], total 15, correct
    // 12 and accuracy 0.8.
    for (i <- 0 until nClass; j <- 0 until nClass) arr(i) += mat(i)(j)
    arr
  }

  /** 総データ数. */
  val total: Int = mat.flatten.sum

  /** 正解した数. */
  val correct: Int= (0 until nClass).foldLeft(0) { (acc, i) => acc + mat(i)(i) }

  /** 正解率. */
  val accuracy: Double = correct.toDouble / total.toDouble

  /** 誤り率. */
  val error: Double = (1.0 - accuracy)

  /* **** 各種文字列化メソッド *************************************************** */

  def fileTextFields(filename: String): Seq[String] = Seq("filename:", filename)

  val foldTextFields: Seq[String] = Seq("folds:", fold.toString)

  val accuracyTextFields: Seq[String] = Seq(
    "accuracy:",
    "%.1f %%".format(accuracy * 100.0),
    "%s/%s".format(correct, total)
  )

  /**
   * Builds four rows, each a label followed by one percentage per class in classNames order. The
   * first row has an empty label cell so the class names line up above the values.
   */
  val valuesFieldsSeq: Array[Seq[String]] = accArr { lines: ArrayBuffer[Seq[String]] =>
    lines += Seq("") ++ classNames
    lines += {
      val sensis = classNames.indices.map { i => "%.1f %%".format(calcSensitivityOf(i) * 100.0) }
      Seq("sensitivity:") ++ sensis
    }
    lines += {
      val specis = classNames.indices.map { i => "%.1f %%".format(calcSpecificityOf(i) * 100.0) }
      Seq("specificity:") ++ specis
    }
    lines += {
      val pvs = classNames.indices.map { i => "%.1f %%".format(calcPredictiveValueOf(i) * 100.0) }
      Seq("predictive value:") ++ pvs
    }
  }

  /** classIdx 行目の Sensitivity を実数値で返す. */
  def calcSensitivityOf(classIdx: Int): Double = {
    /* mat の classIdx 行目の値が Sensitivity の分子となる。
     * 分母は対角線成分の値が mat の各行の classIdx 番目にある
     * 値の和 */
    mat(classIdx)(classIdx).toDouble / mat.map { flds => flds(classIdx) }.sum
  }

  /** classIdx 行目の Specificity を実数値で返す. */
  def calcSpecificityOf(classIdx: Int): Double = {
    /* mat の classIdx 列目を除いた要素の和が Specificity の分母。
     * さらに classIdx 行目も除いた要素の和が分子。 */
    val denominator = {
      var acc = 0.0
      for (i <- 0 until nClass; j <- 0 until nClass) {
        if (j != classIdx) acc += mat(i)(j).toDouble
      }
      acc
    }
    val numerator= {
      var acc = 0.0
      for (i <- 0 until nClass; j <- 0 until nClass) {
        if (i != classIdx && j != classIdx) acc += mat(i)(j).toDouble
      }
      acc
    }
    // With mat [[5,1],[2,7]] and classIdx 0, the denominator is column 1 (1+7=8), and the
    // numerator also drops row 0, leaving 7, so the result is 7/8. If every datum belongs to class
    // classIdx, this is 0/0 and gives NaN.
    numerator / denominator
  }

  /** classIdx 行目の Predictive value を実数値で返す. */
  def calcPredictiveValueOf(classIdx: Int): Double = {
    /* mat の classIdx 行目の値のみを取り出したものが row. */
    val row = mat(classIdx)
    /* row の classIdx 番目の値だけが Predictive value の分子となる。
     * 分母は row の要素の合計。 */
    row(classIdx).toDouble / row.sum
  }

  /* **** 出力関係メソッド ******************************************************* */

  def mkIp(): ImageProcessor = ImgF.mkRet(nClass, nClass) { ip =>
    // The pixel at x=j, y=i receives mat(i)(j), so image rows follow predicted classes and columns
    // follow actual classes.
    for (i <- 0 until nClass) {
      val mat_i = mat(i)
      for (j <- 0 until nClass) ip.setf(j, i, mat_i(j))
    }
  }

  /**
   * Prints the class names, then a header of actual totals, a dashed rule, and one line per
   * predicted class starting with its row total. Counts use %4d, so values wider than four digits
   * push the columns out of line.
   */
  override def toString: String = withStrBuilder { sb =>
    sb append "\n"
    sb append (classNames.mkString(" ") + "\n")
    sb append "     | "
    actuals.foreach { a => sb append ("%4d ".format(a)) }
    sb append "\n-----+-"
    sb append ("-----" * nClass)
    sb append "--> actual\n"

    for (i <- 0 until nClass) {
      sb append ("%4d | ".format(predicted(i)))
      for (j <- 0 until nClass) {
        sb append ("%4d ".format(mat(i)(j)))
      }
      sb append "\n"
    }
    sb append "     V\npredicted\n"
  }

  def toTsvString: Array[String] = accArr { lines: ArrayBuffer[String] =>
    // Rows and columns follow alphabetical class-name order and are mapped back to mat with
    // indexOf, so duplicate names all resolve to the first index. The three blank fields plus '|'
    // in each header line sit above the 'predicted', name and row-total columns of the body.
    val sortedClassNames = classNames.sorted

    lines += {
      val fields = accArr { fields: ArrayBuffer[String] =>
        fields += " "
        fields += " "
        fields += " "
        fields += "|"
        sortedClassNames.foreach { n => fields += "actual" }
      }
      fields.mkString("\t")
    }

    lines += {
      val fields = accArr { fields: ArrayBuffer[String] =>
        fields += " "
        fields += " "
        fields += " "
        fields += "|"
        fields ++= sortedClassNames
      }
      fields.mkString("\t")
    }

    lines += {
      val fields = accArr { fields: ArrayBuffer[String] =>
        fields += " "
        fields += " "
        fields += " "
        fields += "|"
        sortedClassNames.foreach { n =>
          val idx = classNames.indexOf(n)
          fields += actuals(idx).toString
        }
      }
      fields.mkString("\t")
    }

    lines += {
      val fields = accArr { fields: ArrayBuffer[String] =>
        fields += "-"
        fields += "-"
        fields += "-"
        fields += "+"
        sortedClassNames.foreach { n => fields += "-" }
      }
      fields.mkString("\t")
    }

    sortedClassNames.foreach { n =>
      val idx = classNames.indexOf(n)
      val fields = accArr { fields: ArrayBuffer[String] =>
        fields += "predicted"
        fields += n
        fields += predicted(idx).toString
        fields += "|"
        sortedClassNames.foreach { n2 =>
          val idx2 = classNames.indexOf(n2)
          fields += mat(idx)(idx2).toString
        }
      }
      lines += fields.mkString("\t")
    }

    lines += ""
  }

  def makeWin(title: String): Unit = {
    // The 4 + nClass blank entries match the column count of every toTsvString line. The written
    // text is also echoed to standard output.
    UtilIj.resultWin(
      title,
      Seq.fill(4 + nClass)("             ")
    ) { maker =>
      toTsvString.foreach { l => maker.writeln(l) }
      maker.writeln(foldTextFields.mkString("\t"))
      maker.writeln(accuracyTextFields.mkString("\t"))
      maker.writeln(valuesFieldsSeq.map { _ mkString "\t" }.mkString("\n"))

      println(maker.getText)
    }
  }

}

object ConfusionMatrix {
  def apply(mat: Array[Array[Int]], classNames: Array[String], fold: Int, resultElems: Array[ConfusionMatrixResultElem]) =
    new ConfusionMatrix(mat, classNames, fold, resultElems)
}
