/*
 * Converts each argument to a short string by type and joins the non-empty ones with "@",
 * recursing into nested sequences.
 */
package lpx.ijp.lib

import ij.ImagePlus

/**
 * 引数をもとにタイトルを作成するためのメソッドをもつ。
 */
trait ProcTitler {

  /**
   * 引数列からタイトルを作成する。
   * @param args 0個以上の引数。0個の場合は空文字列を返す。
   * 引数が文字列の場合、それをそのまま使う。
   * 引数が文字列以外の場合、型に応じた文字列(ImagePlus は短いタイトル、
   * 数値は末尾の 0 を除いたもの、真偽値は T/F など)を使う。
   * 変換結果が空文字列のものは無視される。
   * @return 作成したタイトル。
   */
  final def mkTitle(args: Any*): String =
    args.map(any2titleStr).filter(!_.isEmpty).mkString("@")

  /**
   * Strips trailing zeros and a bare trailing point, so 2.0 becomes "2" and 2.50 stays "2.5";
   * exponent forms such as 1.0E-5 are returned unchanged.
   */
  private def removeTailedZero(n: Double): String = {
    def rec(s: String): String = {
      val subPoint = s.dropWhile(_ != '.')
      // 指数表示の場合と, 小数でない場合は除外
      if (!subPoint.isEmpty && (subPoint.endsWith("0") || subPoint.endsWith("."))) {
        rec(s.init) // s.init は末尾の1文字を除いた文字列
      } else s
    }

    val str = n.toString
    if (str.toUpperCase.contains("E")) str else rec(str)
  }

  private def any2titleStr(any: Any): String = 
    any match {
      case imp: ImagePlus => imp.getShortTitle
      case i: Int         => i.toString
      case s: String      => s
      // Goes through the Float's own text, so 0.1f gives "0.1" rather than the widened
      // 0.10000000149011612.
      case f: Float       => removeTailedZero(f.toString.toDouble)
      case d: Double      => removeTailedZero(d)
      case s: Symbol      => s.name
      // An empty nested sequence gives an empty string, which the outer filter then drops.
      case s: Seq[_]      => mkTitle(s: _*)
      case true           => "T"
      case false          => "F"
      case _              => any.toString
    }
}
