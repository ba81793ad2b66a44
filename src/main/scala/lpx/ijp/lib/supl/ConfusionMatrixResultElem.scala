package lpx.ijp.lib.supl

/** クロスバリデーションによる判別結果の個別のデータを表すクラス. */
final case class ConfusionMatrixResultElem(
  /** arff データ内でのインデックス. */
  idxInArff: Int,
  /** 測定対象の実際のクラス. arff データにおける数値による表記. */
  actualOut: Int,
  /** 判別機による判別したクラス. arff データにおける数値による表記. */
  estimatedOut: Int) {

  /**
   * Fields come out in constructor order: arff index, actual class, estimated class.
   */
  def toFlds: Array[String] =
    Array("%s".format(idxInArff), "%s".format(actualOut), "%s".format(estimatedOut))
}
