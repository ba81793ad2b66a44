package lpx.ijp.lib.cluster

import scala.math

import ij.ImageStack

import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.rng
import lpx.ijp.lib.supl.{ Arff, AttrNumeric, AttrNominal }

/**
 * Batch self-organizing map on a mapX × mapY grid; unit weights sit in mapArr row-major, vectDim
 * floats per unit.
 */
final class BlSom(val vectDim: Int, val mapX: Int, val mapY: Int) {
  require(vectDim >= 1, "vectDim must be >= 1")
  require(mapX >= 1, "mapX must be >= 1")
  require(mapY >= 1, "mapY must be >= 1")

//--------------------------------------------------------------------------
// Attributes
//--------------------------------------------------------------------------

  /** number of unit on map
    * = mapX * mapY
    */
  private val mapXy = mapX * mapY

  /** SOM map
    * 1d array vector.
    * idx1d = pos2d * vectDim
    * pos2d = y * mapX + x
    *
    * map[ (y * mapX + x) * vectDim + j ]
    *   = map[ y, x, j ]
    */
  private val mapArr = new Array[Float](mapXy * vectDim)

  /** idx -> squared euclid dist from the origin unit
    * idx2d[ y * mapX + x ] = x*x + y*y
    */
  private val idx2d = {
    // The grid is symmetric, so this table serves any pair of units: index |dx| + |dy|*mapX gives
    // dx*dx + dy*dy, e.g. dx=2, dy=1 gives 5.
    val arr = new Array[Float](mapXy)
    
    Range(0, mapY).foreach { y =>
    	val y2 = y*y
    	val yMapX = y*mapX
    	Range(0, mapX).foreach { x =>
    		arr( yMapX  + x ) = x*x + y2
    	}
    }
    
    arr
  }

//--------------------------------------------------------------------------
// functions
//--------------------------------------------------------------------------

  /**
    * Initializes each unit randomly within the per-dimension range of vectors.
    */
  def init(vectors: Array[Array[Float]]) = {
    val minArr = Array.fill[Float](vectDim)(Float.MaxValue)
    val maxArr = Array.fill[Float](vectDim)(Float.MinValue)
    vectors.foreach { vectI =>
      Range(0, vectDim).foreach { j =>
        val v = vectI(j)
        if (v > maxArr(j)) maxArr(j) = v
        if (v < minArr(j)) minArr(j) = v
      }
    }

    val rangeArr = new Array[Float](vectDim)
    for (j <- Range(0, vectDim)) {
      rangeArr(j) = maxArr(j) - minArr(j)
    }

    val rnd = rng.RngBase(1)
    for (i <- Range(0, mapXy)) {
      val iVectDim = i * vectDim
      for (j <- Range(0, vectDim)) {
        mapArr(iVectDim + j) = minArr(j) + rangeArr(j) * rnd.nextFloat()
      }
    }
  }

  /**
    * @param vectors
    * @return mean euclid dist
    */
  def diff(vectors: Array[Array[Float]]): Float = {
    var acc = 0f
    vectors.foreach { v =>
      val (_, _, _, d) = findBmu(v)
      acc += math.sqrt(d).toFloat
    }
    // An empty array gives 0f / 0 = NaN.
    acc / vectors.length
  }

  /**
    * @param v target vector
    * @return (BMU x, BMU y, BMU index, squared eculid dist)
    */
  def findBmu(v: Array[Float],
    lastIdx: Int = -1): Tuple4[Int, Int, Int, Float] =
    {
      // Starting from the previous BMU's distance lets the early exit below drop most units from
      // the first one on; -1 means no hint.
      var minIdxAndDiff = lastIdx match {
        case -1 => (-1, Float.MaxValue)
        case idx => {
          var md = 0f
          val lastIdxVectDim = lastIdx * vectDim
          for (j <- Range(0, vectDim)) {
            val d = mapArr(lastIdxVectDim + j) - v(j)
            md += d * d
          }
          (lastIdx, md)
        }
      }

      for (i <- Range(0, mapXy)) {
        val iVectDim = i * vectDim
        var acc = 0f
        var j = 0
        // Summing stops once acc exceeds the best so far, since such a unit can no longer win.
        while (j < vectDim && acc <= minIdxAndDiff._2) {
          val d = mapArr(iVectDim + j) - v(j)
          acc += d * d
          j += 1
        }
        // Strict < keeps the earlier candidate on ties, so the hinted unit stays BMU unless
        // another is strictly closer.
        if (acc < minIdxAndDiff._2) {
          minIdxAndDiff = (i, acc)
        }
      }

      (minIdxAndDiff._1 match {
        // Only reached without a hint, when no unit's distance is below Float.MaxValue, e.g. with
        // NaN or infinite components.
        case -1 => (0,0,0,0f) // error case
        case idx => (idx % mapX, idx / mapX, idx, minIdxAndDiff._2) // normal case
      })::Nil
    }.head

  def bmuVector(idx: Int) = {
    val ret = new Array[Float](vectDim)
    for (j <- Range(0, vectDim)) {
      ret(j) = mapArr(idx * vectDim + j)
    }
    ret
  }

  /**
   * Row-major split, e.g. mapX=10 and idx 23 give x 3, y 2.
   */
  def idx2xy(idx: Array[Int]): Tuple2[Array[Int], Array[Int]] = {
  	val size = idx.length
    val x = new Array[Int](size)
    val y = new Array[Int](size)
     
    for( i <- Range(0,size) ){
      x(i) = idx(i) % mapX
      y(i) = idx(i) / mapX
    }

    (x,y)
  }

  /**
    * @param vectors array of vector
    * @param radius SOM radius. epoch will start with this value.
    * @param iter iteration num
    */
  def train(vectors: Array[Array[Float]], radius: Float, iter: Int): Unit = {
    train_(vectors, radius, iter, false)
    ()
  }

  /**
    * Train and get BMUs for each input vector.
    *
    * @return unsorted bmu indices
    */
  def trainAndGetBmus(vectors: Array[Array[Float]], radius: Float, iter: Int): Array[Int] = {
    train_(vectors, radius, iter, true).get
  }

  /**
    * @param vectors
    * @param radius
    * @param iter
    * @param wantIdx whether you need final BMU indices
    * @return final BMU indices if wantIdx. otherwise None
    */
  private def train_(
    vectors: Array[Array[Float]],
    radius: Float,
    iter: Int,
    wantIdx: Boolean): Option[Array[Int]] = {
    val vectNum = vectors.length

    /** working memory. sum of weighted training vector
      */
    val mapAcc = new Array[Float](mapXy * vectDim)

    /** working memory. sum of weight
      */
    val mapWeight = new Array[Float](mapXy)

    val lastIdx = Array.fill[Int](vectNum)(-1)

    val idx2w = new Array[Float](mapXy)

    // progressRatio is lowered before use, so the first epoch already uses (iter-1)/iter and the
    // last uses 0: radius 10 with iter 5 gives tRad 8.2, 6.4, 4.6, 2.8, 1.
    var progressRatio = 1f
    val dProgressRatio = 1f / iter

    for (iteri <- Range(0, iter)) {
      progressRatio -= dProgressRatio
      var j = 0

      // Accumulators are cleared every epoch, so each epoch rebuilds every unit from the current
      // BMUs only.
      while (j < mapXy) {
        val jVectDim = j * vectDim
        for (k <- Range(0, vectDim)) {
          mapAcc(jVectDim + k) = 0f
        }
        mapWeight(j) = 0f
        j += 1
      }

      val tRad = 1f + (radius - 1f) * progressRatio
      // Gaussian neighbourhood exp(-d²/(2·tRad²)); at tRad 1 a unit one step from the BMU gets
      // exp(-0.5) ≈ 0.61.
      val radF = -1f / (2f * tRad * tRad)
      for (j <- Range(0, mapXy)) {
        idx2w(j) = math.exp(idx2d(j) * radF).toFloat
      }

      for (j <- Range(0, vectNum)) {
        val v = vectors(j)

        /** best matching unit. x dim
          */
        var bmuX = -1

        /** best matching unit. y dim
          */
        var bmuY = -1

        val bmu1d = findBmu(v, lastIdx(j))
        bmuX = bmu1d._1
        bmuY = bmu1d._2
        // Kept as this vector's search hint for the next epoch.
        lastIdx(j) = bmu1d._3

        for (y <- Range(0, mapY)) {
          val idxY = math.abs(bmuY - y) * mapX
          val yMapX = y * mapX
          for (x <- Range(0, mapX)) {
            val w = idx2w(math.abs(bmuX - x) + idxY)
            // weighted add input vector to working vector array
            mapWeight(yMapX + x) += w
            val mapAccIdx = (yMapX + x) * vectDim
            for (k <- Range(0, vectDim)) {
              mapAcc(mapAccIdx + k) += w * v(k)
            }
          }
        }
      }

      /* re-calculate weight
       */
      var idx = 0
      // Batch update: mapArr changes only here, after every BMU was found against the same map.
      // Units with zero total weight keep their old values, e.g. when vectors is empty or the
      // Gaussian underflows to 0.
      while (idx < mapXy) {
        val w = mapWeight(idx)
        if (w > 0f) {
          val idxVectDim = idx * vectDim
          val revW = 1f / w
          for (k <- Range(0, vectDim)) {
            mapArr(idxVectDim + k) = mapAcc(idxVectDim + k) * revW
          }
        }
        idx += 1
      }
    }

    if (wantIdx) {
      // The map moved after the last search, so BMUs are recomputed against the final map; stored
      // indices only seed the search.
      for (i <- Range(0, vectNum)) {
        val (_, _, idx, _) = findBmu(vectors(i), lastIdx(i))
        lastIdx(i) = idx      	
      }

      Some(lastIdx)
    } else {
      None
    }
  }

  /**
   * Header line, then one line per unit in row-major order.
   */
  def saveMapAsFile(filename: String): Unit = {
    val lines = Util.accArr[String] { buf =>
      buf += "%s rect %s %s gaussian".format(vectDim, mapX, mapY)
      Range(0, mapXy).foreach { i =>
        buf += mapArr.slice(i*vectDim, (i+1)*vectDim).mkString(" ")
      }
    }
    UtilFile.lines2file(lines, filename)
  }

  def map2ist: ImageStack = {
    // One slice per dimension; linear index i = y*mapX + x matches the pixel index of a mapX ×
    // mapY image.
    ImgF.mkFilledIstRet(mapX, mapY, vectDim){ ist =>
      val ips = UtilImg.ist2ips(ist)

      Range(0, mapXy).foreach { i =>
        Range(0, vectDim).foreach { j =>
        	ips(j).setf(i, mapArr(i*vectDim+j))
        }
      }
    }
  }

  /**
   * Entry i is the unit at x = i % mapX, y = i / mapX.
   */
  def getPrototypes: Array[Array[Float]] = Range(0, mapXy).map{ i =>
  	val v = new Array[Float](vectDim)
  	Range(0, vectDim).foreach{ j =>
  		v(j) = mapArr(i*vectDim + j)
  	}
  	v
  }.toArray

  def toArff: Arff = {
    val attrs = Util.accArr[lpx.ijp.lib.supl.Attr]{ acc =>
      Range(0, vectDim).foreach{ i =>
      	acc += new AttrNumeric("dim" + i)
      }
      acc += new AttrNominal("label", Array("unknown"))      
    }
    
    // The trailing slot for the label attribute stays 0f.
    val valLines = Range(0, mapXy).map{ i =>
      val v = new Array[Float](vectDim+1)
      Range(0, vectDim).foreach{ j =>
        v(j) = mapArr(i*vectDim + j)
      }
      v
    }.toArray
  	
    new Arff("BlSom", attrs, valLines)
  }
}
