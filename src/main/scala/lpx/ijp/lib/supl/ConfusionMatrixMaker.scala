package lpx.ijp.lib.supl

import scala.collection.mutable.ArrayBuffer

import lpx.ijp.lib
import lpx.ijp.lib.Util

final class ConfusionMatrixMaker(arff: Arff, foldGiven: Int, rndSeed: Int) {
  require(!arff.isRegression, "not classification data")

  import Util.accArr

  /** 分類クラスの数. */
  private val nClass= arff.attrs.last.binSize

  /** クロスバリデーションの FOLD 数. */
  private val fold: Int = {
    // Any value below 2, including the -1 the commands pass by default, means leave-one-out with
    // one fold per data line.
    if (foldGiven >= 2) foldGiven
    else arff.dataSize // leave-one-out
  }

  require(nClass > 0, "nClass must be > 0")

  private val crossValidation = new CrossValidation(arff, fold, lib.rng.RngBase(rndSeed))

  /** ConfusionMatrix を作成する.
    *
    * @param trainProc arff データ集合を入力として、推定器を返す関数
    * @return 引数の arff に対してクロスバリデーションを行った結果 */
  def make(trainProc: (Arff => Estimator)): ConfusionMatrix = {
    /* resultMat[i][j] = v
     * の意味は、ある検定用データに対して
     *   i : 判定器による判定
     *   j : 検定用データでの本来の値
     *   v : 件数
     * とするものとする。
     */
    val mat = Array.ofDim[Int](nClass, nClass)

    val resultElems= accArr { accResultElem: ArrayBuffer[ConfusionMatrixResultElem] =>
      // Every fold adds into the same mat, so the final matrix counts the test results of all
      // folds.
      for (i <- 0 until fold) {
        val (teach, test) = crossValidation.getNthCombination(i)
        val estimator = trainProc(teach)
        val (actualCurOuts: Array[Int], estimatedCurOuts: Array[Int]) =
          voteToMatrixAndGetArrays(test, { vector => estimator.estimate(vector) }, mat)

        val (_, testIdxs) = crossValidation.getNthCombinationIdxs(i)

        // k pairs the k-th test line with the k-th index, so the test data must come in the order
        // returned by getNthCombinationIdxs.
        testIdxs.zipWithIndex.foreach { case (testIdx, k) =>
          accResultElem +=
            ConfusionMatrixResultElem(
              testIdx,
              actualCurOuts(k),
              estimatedCurOuts(k)
            )
        }
      }
    }

    // The fold count comes from crossValidation rather than the local fold value.
    new ConfusionMatrix(
      mat,
      Array.range(0, nClass).map { n =>
        arff.attrs.last.toFld(n)
      },
      crossValidation.fold,
      resultElems
    )
  }

  /* **** private メンバ ********************************************************** */

  /** testData 内の各データを testProc に与え、その結果を Confusion Matrix に加える。
    * さらにテストデータ内のクラスと testProc の返すクラスをそれぞれ arff データ中のデータ値
    * 通りの値をもつ Int の配列で返す。
    *
    * @param testData ここに含まれるデータを順に testProc に与える。
    * @param testProc Float 配列を受け取りクラスインデックスを返す
    * @param mat 計算された結果はここに加えられる。 */
  private[this] def voteToMatrixAndGetArrays(
      testData: Arff,
      testProc: (Array[Float] => Float),
      mat: Array[Array[Int]])
      : (Array[Int], Array[Int]) =
    accArr { (actualOutAcc: ArrayBuffer[Int], estimatedOutAcc: ArrayBuffer[Int]) =>
      testData.valLines foreach { vl =>
        val actual= vl.last.toInt
        val estimated= testProc(vl).toInt
        // The estimate is truncated to Int and used as a row index. A value outside 0 until nClass
        // throws.
        mat(estimated)(actual) += 1

        actualOutAcc    += actual
        estimatedOutAcc += estimated
      }
    }

}
