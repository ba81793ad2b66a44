/*
 * Draws bootstrap resamples of the indices 0 until num: each call makes num uniform draws with
 * replacement from the given generator. The out-of-bag indices, those never drawn, come back in
 * ascending order.
 */
package lpx.ijp.lib

import lpx.ijp.lib.rng.RngBase

class Bootstrap(num:Int) {
  private def getSampledIdxAndFlags(
      rnd:RngBase):(Array[Int], Array[Boolean]) = {
    val selectedIdxs = Array.fill[Int](num)(-1)
    val selectedFlags = new Array[Boolean](num)
    
    (0 until num).foreach(i => {
      val idx = rnd.nextInt(num)
      selectedIdxs(i) = idx
      // An index drawn twice just sets its flag again, so selectedIdxs keeps duplicates while the
      // flags record only which indices were hit.
      selectedFlags(idx) = true
    })
    
    (selectedIdxs, selectedFlags)
  }
  
  /**
   * ブートストラップ法によるデータ集合のリサンプリングを行う。
   * 
   * @return 選択されたデータインデックス集合
   */
  def getNextIdx(rnd:RngBase):Array[Int] = {
    getSampledIdxAndFlags(rnd)._1
  }
  
  /**
   * getNextIdx の返り値と異なり、
   * ブートストラップ法の結果、復元抽出により抜き出されたデータ集合と、
   * 抜き出されなかったデータ集合(Out-of-Bag) のそれぞれのインデックス集合を返す。
   * 
   * @return (ブートストラップデータ, OOBデータ)
   */
  def getNextIdxCombination(rnd:RngBase):(Array[Int], Array[Int]) = {
    val (selectedIdxs, selectedFlags) = getSampledIdxAndFlags(rnd)
    val nonSelectedIdxs = (for (i <- 0 until num if (! selectedFlags(i))) yield i).toArray
    (selectedIdxs, nonSelectedIdxs)
  }
}
