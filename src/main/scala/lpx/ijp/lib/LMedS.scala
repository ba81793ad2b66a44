package lpx.ijp.lib

import lpx.ijp.lib.rng.RngBase

object LMedS {

  /**
   * 使用するサンプル個数を計算する．
   * 
   * @param arg 正数の場合は，その値を個数とみなす．負数の場合は，-(arg) をサンプル数に掛けた値を用いる．
   *        結果は 1 以上，サンプル数 - 1 以下に制限される．
   * @param values サンプル集合
   */
  def numForFit[A](arg:Double, values:Array[A]) :Int =
      // Clamps to 1..length-1 so at least one sample is left for the error median, e.g. arg -0.3
      // with 10 values gives 3, and arg 20 gives 9. With fewer than two values the lower bound 1
      // wins.
      math.max(
          math.min(
                math.round(
                      if (arg > 0) arg else (- values.length * arg)
                ).toInt, 
                values.length - 1
          ),
          1
      )

  /**
   * Least Medians Squares 法による，任意のモデルの母数推定を行う．<br>  
   * 
   * @tparam A モデルの母数を表現するクラス
   * 
   * @param idxs サンプルの添字列
   * @param nIdxs モデルの母数推定に使用するサンプル個数
   * @param iteration サンプリングの試行回数
   * @param cbFitter 母数推定のコールバック．サンプリングされたインデクス集合を引数とし，推定した母数を返す．
   * @param cbError  推定誤差計算のコールバック．idx 番目のサンプルに対する，推定母数の残差を計算する．返す
   *        値が問題ごとに定義される残差の意味において最小となるように母数を推定する．
   * 
   * @return (推定された母数, 残差の中央値)
   */
  def calc[A](idxs:Array[Int], nIdxs:Int, iteration:Int)(cbFitter: (Array[Int]/*idxs*/,Int/*iter*/)=>A  )
                                                        (cbError:  (Int/*idx*/, A/*parm*/)=>Double    )
                                                          : (A, Double) = {
    require(idxs.length >= nIdxs)

    // The shuffle is in place, so working on a copy leaves the caller's array in its order.
    val idxsWork = idxs.clone()
    val parmAndErrors = 
        for (i <- 0 until iteration) yield {
          // Each trial reshuffles. The first nIdxs go to the fitter and the rest are scored, so
          // fit samples never count toward the median.
          RngBase().shuffleInSitu(idxsWork)
          val (fitIdxs, testIdxs) = idxsWork.splitAt(nIdxs)
          val parm = cbFitter(fitIdxs, i)
          val errors = testIdxs.map(testIdx => cbError(testIdx, parm))
          (parm, Median.byModifind(errors))
        }
    // Needs iteration >= 1, or this index throws.
    var bestParm = parmAndErrors(0)._1
    var bestError = parmAndErrors(0)._2
    for ((p, e) <- parmAndErrors.drop(1)) {
      // Strict comparison keeps the earliest trial on ties. A NaN median is never chosen after the
      // first trial.
      if (e < bestError) {
        bestError = e
        bestParm = p
      }
    }
    (bestParm, bestError)
  }
  
  /**
   * 定数を推定する
   * 
   * @param values サンプル集合
   * @param fitBy 母数推定に使用するサンプル個数 (numForFit で求めた値)
   */
  object Constant {
    def calc(values:Array[Double], fitBy:Int, iteration:Int) :Double = {
      LMedS.calc[Double](values.indices.toArray, fitBy, iteration )(
        { (idxs, i) => idxs.foldLeft(0.0){ (acc, i) => acc + values(i) } / idxs.length }
      )(
        { (idx, parm) => math.abs( values(idx) - parm ) }
      )._1
    }
  }

  /**
   * 定数ベクトルを推定する
   * 
   * @param srcVectors サンプル集合
   * @param fitBy 母数推定に使用するサンプル個数: @Constant.calc と同一．
   */
  object ConstantVector {
    def calc(srcVectors:Array[Array[Double]], fitBy:Int, iteration:Int) :Array[Double] = {
      // The dimension comes from the first vector. An empty input throws, and shorter vectors fail
      // on indexing.
      val nDim = srcVectors(0).length
      LMedS.calc[Array[Double]](srcVectors.indices.toArray, fitBy, iteration )(
        { (idxs, i) => 
          val accVector = Array.ofDim[Double](nDim)
          idxs.foreach { i =>
            val vector = srcVectors(i)
            for (i <- 0 until nDim)  accVector(i) += vector(i)
          }
          for (i <- 0 until nDim)  accVector(i) /= idxs.length
          accVector
        }
      )(
        { (idx, parm) => 
          val refVector = srcVectors(idx)
          var distSq = 0.0
          for (i <- 0 until nDim) { 
            val diff = parm(i) - refVector(i) 
            distSq += diff * diff
          }
          // Squared distance is kept without sqrt. Ranking by median is unchanged because sqrt is
          // monotonic.
          distSq
        }
      )._1
    }
  } 
  
  /**
   * 直線の推定を行う 
   */
  object LinearFunc {
    /**
     * @return (slope, intersect), 式は y = slope * x + intersect
     */
    def calc(vectors:Array[(Double, Double)], iteration:Int) :(Double, Double) = {
      LMedS.calc(vectors.indices.toArray, 2, iteration)(
          { (idxs,i) => 
            val (x0, y0) = vectors(idxs(0))
            val (x1, y1) = vectors(idxs(1))
            // Two samples with equal x give an infinite or NaN slope.
            val slope     = (y1 - y0) / (x1 - x0)
            val intersect = y0 - slope * x0
            (slope, intersect)
          }
      )(
          { (idx, parm) => 
            val (a, b) = parm
            val (x, y) = vectors(idx)
            math.abs(y - (a * x + b))
          }
      )._1
    }
  }
  
  /**
   * ガウス関数の当てはめを行う
   */
  object GaussFunc {
    /**
     * @return (average, variance): 関数 y = 1 / sqrt(2 pi v) exp { - (x - a)^2 / 2v } におけ
     *         る (a, v)    
     */
    def calc(values:Array[Double], iteration:Int) :(Double, Double) = {
      val rnd = RngBase()
      // Sorted normal draws against sorted values form a Q-Q line. Values from mean 3 and sd 2
      // give intercept near 3 and slope near 2.
      val gauss = Array.fill(values.length)( rnd.nextGaussian )
      
      val (slope, inter) = LinearFunc.calc( 
          vectors = gauss.sorted.zip(values.sorted),
          iteration 
      )
      (inter, slope * slope)
    }
  }

}
