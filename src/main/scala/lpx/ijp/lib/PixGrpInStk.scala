/*
 * Holds pixel groups tagged with a slice index on a canvas of numX by numY, and packs them into
 * one 16-bit image's pixel stream and back. The stream holds numX, numY, then for each group its
 * size, its z and its x,y pairs interleaved. Encoding requires every value to be at most 0xFFFF.
 * Decoding reads groups until it hits a size of 0 or runs past the last pixel.
 */
package lpx.ijp.lib

import collection.mutable.ArrayBuffer, Util.AccTuple2

import ij.process.ImageProcessor

// ad-hoc encoding of PixGrpInStk into a 16-bit image

class PixGrpInStk(val numX: Int, val numY: Int, val pgzs: Array[PixGrpWithZ]) {
  /** calculate maxZ from pgzs */ 
  lazy val maxZ = {
    // Starts from 0, so with no groups, or only negative z values, maxZ is 0.
    var ret = 0
    for (PixGrpWithZ(_, z) <- pgzs) {
      if (z > ret) ret = z
    }
    ret
  }
  
  def filterByZ(z: Int) = {
    new PixGrpInStk(numX, numY, pgzs.filter(_.z == z))
  }

  def merge(that: PixGrpInStk) = 
    new PixGrpInStk(this.numX max that.numX, this.numY max that.numY, this.pgzs ++ that.pgzs)  
    
  /*
   * shift to make minX = 0, minY = 0
   */
  def shiftTo0() = {
    // Each group is shifted to its own origin, so offsets between groups are not kept. An empty
    // pgzs makes max throw.
    val shiftedPgzs = pgzs.map{pgz => pgz.copy(pg = pgz.pg.shiftTo0())}
    val maxX = shiftedPgzs.map(_.pg.xsMax).max
    val maxY = shiftedPgzs.map(_.pg.ysMax).max
    new PixGrpInStk(maxX + 1, maxY + 1, shiftedPgzs)
  }
  
  def encodeToIp() = {
    val arr = encodeToArr()
    
    // Near-square layout: 10 values give width ceil(sqrt 10) = 4 and height ceil(10 / 4) = 3,
    // leaving 2 trailing pixels unwritten.
    val ipNumX = Math.ceil(Math.sqrt(arr.size)).toInt
    val ipNumY = Math.ceil(arr.size.toDouble / ipNumX.toDouble).toInt
    
    Img16.mkRet(ipNumX, ipNumY) {
      ipDst => 
        var i = 0
        while (i < arr.size) {
          ipDst.set(i, arr(i))
          
          i += 1
        }
    }
  }
  
  private def encodeToArr(): Array[Int] = {
    def append(value: Int, acc: ArrayBuffer[Int]) {
      require(value <= 0xFFFF, "must be <= %s: %s" format (0xFFFF, value))
      acc += value
    }
    
    Util.accArr{acc: ArrayBuffer[Int] => 
      append(numX, acc)
      append(numY, acc)
      
      for (
        PixGrpWithZ(PixGrp(xs, ys), z) 
        <- pgzs
      ) {
        append(xs.size, acc)
        append(z, acc)
        var i = 0
        while (i < xs.size) {
          append(xs(i), acc)
          append(ys(i), acc)
          i += 1
        }
      }
    }
  }  
}

object PixGrpInStk {
  def decodeFromIp(ip: ImageProcessor) = {
    val n = ip.getPixelCount()
    require(n >= 2, "ip too short")
    
    val numX = ip.get(0)
    val numY = ip.get(1)
    
    var idx = 2
    
    // next encoded value, or -1 past the end
    def get(): Int = {
      if (idx < n) {
        val ret = ip.get(idx)
        idx += 1
        ret
      } else { // out of bounds
        -1
      }
    }
    
    def getBlobs(): Option[PixGrpWithZ] = {
      val i = get()
      i match {
        case -1 => None
        case 0 => None // a size of 0 ends the data
        case _ => {
          val z = get()          
          val (arrX, arrY) = Util.accArr {(xs: ArrayBuffer[Int], ys: ArrayBuffer[Int]) =>
              var ii = 0
              while (ii < i) {
                xs += get
                ys += get
                ii += 1
              }
          }
          Some(PixGrpWithZ(PixGrp(arrX, arrY), z))
        }
      }
    }

    val pgzs = Util.accArr{acc: ArrayBuffer[PixGrpWithZ] => 
      Util.breakable {brk =>
        while (true) {
          getBlobs() match {
            case Some(blob) => acc += blob
            case None => brk()
          }
        }
      }
    }
    
    new PixGrpInStk(numX, numY, pgzs)        
  }  
}
