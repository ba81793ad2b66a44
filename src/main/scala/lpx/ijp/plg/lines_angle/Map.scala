/*
 * Divides each slice into overlapping square windows, measures each window's line orientation as a
 * Stat and stores the grid as a z, y, x array. procStk and procStkBySics share procStkWith, which
 * sizes the grid once with calcSqNumXy and applies a per-slice function: either thin-line pair
 * counting or the MeasureBySics circle scan. MapStat renders the grid as float images (vectors,
 * angles, magnitudes, counts and comparisons with a second map) and attaches its text form to each
 * image. MapStatUtil.parseStr rebuilds a MapStat from that text.
 */
package lpx.ijp.plg.lines_angle
import scala.Array.canBuildFrom
import ij.ImagePlus
import ij.ImageStack
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import ij.process.ImageProcessor

object Map {

  type Sq = Stat
  type Sqs = Array[Array[Array[Sq]]]

  /**
   * Counts whole windows per axis, dropping a trailing strip narrower than step. For example,
   * width 256, size 64 and step 16 give (256-64)/16+1 = 13 windows, with left edges at 0, 16, ...,
   * 192.
   */
  def calcSqNumXy(ist: ImageStack, size: Int, step: Int) = {
    require(size > 0 && step > 0, "invalid arg")
    val (w, h, _) = UtilImg dim ist
    require( w >= size && h >= size, "size too large")
    ( (w-size)/step + 1, (h-size)/step + 1 )
  }

  def procStkBySics(ist: ImageStack, title: String, size: Int, step: Int, radius: Double, dThetaDegree: Double): ImagePlus =
    procStkWith(ist, title, size, step, { (ip, numSqX, numSqY) =>
      procSliBySics(ip, size, step, radius, dThetaDegree, numSqX, numSqY)
    })

  def procStk(ist: ImageStack, title: String, size: Int, step: Int): ImagePlus =
    procStkWith(ist, title, size, step, { (ip, numSqX, numSqY) =>
      procSli(ip, size, step, numSqX, numSqY)
    })

  /**
   * fnSli must return a numSqY by numSqX array, rows first. The result is drawn once as a vector
   * image at stepOfDraw 1, unpacked, zoom 2, with no cached text, so toStr builds it.
   */
  private def procStkWith(ist: ImageStack, title: String, size: Int, step: Int,
    fnSli: (ImageProcessor, Int, Int) => Array[Array[Sq]]): ImagePlus = {

    val (numSqX, numSqY) = calcSqNumXy(ist, size, step)
    // process on each z
    val arr3d: Sqs =
      UtilImg.mapIstZ(ist) { (ip, z) =>
        fnSli(ip, numSqX, numSqY)
      }
    new MapStat(arr3d, title, UtilImg dim ist, size, step, None).impVect(1, false, 2)
  }

  private def procSliBySics(ip: ImageProcessor, size: Int, step: Int, radius: Double, dThetaDegree: Double,
    numSqX: Int, numSqY: Int): Array[Array[Sq]] = {
    val arr2d = Array.ofDim[Sq](numSqY, numSqX)
    var y = 0
    for (yi <- 0 until numSqY) {
      val arr2dY = arr2d(yi)
      var x = 0
      for (xi <- 0 until numSqX) {
        // Cropping makes each window an independent image, so the MeasureBySics circle is centred
        // on the window rather than on the slice.
        ip.setRoi(x, y, size, size)
        arr2dY(xi) = MeasureBySics.procSli(ip.crop, radius, dThetaDegree).stat
        x += step
      }
      y += step
    }
    arr2d
  }

  private def procSli(ip: ImageProcessor, size: Int, step: Int, numSqX: Int, numSqY: Int): Array[Array[Sq]] = {
    val arr2d = Array.ofDim[Sq](numSqY, numSqX)
    var y0 = 0
    for (yi <- 0 until numSqY) {
      val arr2dY = arr2d(yi)
      var x0 = 0
      for (xi <- 0 until numSqX) {
        // The window is passed as bounds on the full slice, but MeasureFromBilevelThin checks
        // neighbours against the slice edges. So pixels just outside the window on the left, top
        // and right can still pair with pixels inside it.
        val ct = MeasureFromBilevelThin.procSli(ip, x0, y0, x0 + size, y0 + size)
        arr2dY(xi) = ct.stat
        x0 += step
      }
      y0 += step
    }
    arr2d
  }

  /**
   * sqs is indexed [z][y][x]; numXyz holds the source image dimensions, and the numSq values come
   * from the array. saveStr caches the text form: it is None for a new measurement and the parsed
   * text for a loaded one.
   */
  final class MapStat(sqs: Sqs, val title: String, val numXyz: (Int, Int, Int), val size: Int, val step: Int, var saveStr: Option[String]) {
    /**
     * Moves plotted points from a window's top-left corner to its centre.
     */
    private[this] val sizeHalf = size / 2
    /**
     * Comparison images are combined pixel by pixel, so two maps need identical grids and source
     * sizes before they are compared.
     */
    def isSameSetting(that: MapStat) =
      this.numXyz == that.numXyz && this.size == that.size && this.step == that.step &&
        this.numSqX == that.numSqX && this.numSqY == that.numSqY && this.numSqZ == that.numSqZ
    val (numSqX, numSqY, numSqZ) = UtilImg dim3 sqs
    val (numX, numY, numZ) = numXyz
    /**
     * Packed output has one pixel per window; unpacked output has the source size, with values
     * placed at window centres.
     */
    private def floatIp(pack: Boolean): ImageProcessor = if (pack) ImgF mk (numSqX, numSqY) else ImgF mk (numX, numY)
    private def mkImp(ist: ImageStack, addTitle: String): ImagePlus = {
      // The property lets config recognise this output as a map and post-process it later.
      val imp = new ImagePlus("%s-%s" format (title, addTitle), ist)
      imp setProperty (Constants.ImpProp, this.toStr)
      imp
    }
    private def mkImp(ipGen: Array[Array[Sq]] => ImageProcessor, addTitle: String): ImagePlus =
      // Builds one slice per z, each from that slice's window grid.
      mkImp(UtilImg.mkIst(numZ) { z => (ipGen(sqs(z)), "") }, addTitle)
    private def mkImpByPlot(plotter: (ImageProcessor, Int, Int, Sq) => Unit, stepOfDraw: Int, pack: Boolean, addTitle: String): ImagePlus = {
      def mk(sqsZ: Array[Array[Sq]]): ImageProcessor = {
        val ip = floatIp(pack)
        // stepOfDraw keeps every stepOfDraw-th window on each axis. Unpacked points land at
        // index*step + size/2; for example, step 16, size 64 and xi 2 give x = 64.
        if( pack ) {
          for (yi <- 0 until numSqY by stepOfDraw) {
            val sqsZy = sqsZ(yi)
            for (xi <- 0 until numSqX by stepOfDraw)
              plotter(ip, xi, yi, sqsZy(xi))
          }
        } else {
          for (yi <- 0 until numSqY by stepOfDraw) {
            val sqsZy = sqsZ(yi)
            val y = yi * step + sizeHalf
            for (xi <- 0 until numSqX by stepOfDraw)
              plotter(ip, xi * step + sizeHalf, y, sqsZy(xi))
          }
        }
        ip
      }
      mkImp({ (sqsZ: Array[Array[Sq]]) => mk(sqsZ) }, addTitle)
    }

    def impVect(stepOfDraw: Int, pack: Boolean, zoom: Double) = {
      // Longest line for a window, reached when normAvgRad is 1: stepOfDraw 1, step 16 and zoom 2
      // give 32 pixels.
      val maxLen = stepOfDraw * step * zoom
      mkImpByPlot({ (ip: ImageProcessor, x: Int, y: Int, stat: Sq) =>
        drawVect(ip, x, y, maxLen, stat)
      }, stepOfDraw, pack, "vect-%s-%s" format (stepOfDraw, zoom))
    }

    def impDegree(stepOfDraw: Int, pack: Boolean) =
      mkImpByPlot({ (ip, x, y, stat) => ip.setf(x, y, stat.avgTheta.toFloat) }, stepOfDraw, pack, "degree-%s" format stepOfDraw)

    def impNormRad(stepOfDraw: Int, pack: Boolean) =
      mkImpByPlot({ (ip, x, y, stat) => ip.setf(x, y, stat.normAvgRad.toFloat) }, stepOfDraw, pack, "normRad-%s" format stepOfDraw)

    def impNumPix(stepOfDraw: Int, pack: Boolean) =
      mkImpByPlot({ (ip, x, y, stat) => ip.setf(x, y, stat.total.toFloat) }, stepOfDraw, pack, "numPix-%s" format stepOfDraw)

    def impTransverseFactor(stepOfDraw: Int, pack: Boolean) =
      mkImpByPlot({ (ip, x, y, stat) => ip.setf(x, y, stat.transverseFactor.toFloat) }, stepOfDraw, pack, "transverseFactor-%s" format stepOfDraw)

    /**
     * require isSameSetting = true.
     */
    def impSubtDegree(that: MapStat, stepOfDraw: Int, pack: Boolean): ImagePlus = {

      // Takes the plain difference of the two angle images with no wrap-around, so 170 minus 10
      // gives 160. The result carries no ImpProp property.
      val istDeltaA = this.impDegree(stepOfDraw, pack).getStack
      val istDeltaB = that.impDegree(stepOfDraw, pack).getStack
      require(UtilImg.sameDim(istDeltaA, istDeltaB), "dim mismatch")
      val ipsDeltaB = UtilImg ist2ips istDeltaB
      UtilImg.iterIstZ(istDeltaA)({ (ipA, z) =>
        val ipB = ipsDeltaB(z)
        var i = 0
        while (i < ipA.getPixelCount) {
          ipA.setf(i, ipA.getf(i) - ipB.getf(i))
          i += 1
        }
      })
      new ImagePlus("%s-%s-sd" format (title, that.title), istDeltaA)
    }

    /**
     * @return angle difference about theta in degrees, in the range [0, 90].
     */
    def impDeltaDegree(that: MapStat, stepOfDraw: Int, pack: Boolean): ImagePlus = {
      val istDeltaA = this.impDegree(stepOfDraw, pack).getStack
      val istDeltaB = that.impDegree(stepOfDraw, pack).getStack
      require(UtilImg.sameDim(istDeltaA, istDeltaB), "dim mismatch")
      val ipsDeltaB = UtilImg ist2ips istDeltaB
      UtilImg.iterIstZ(istDeltaA)({ (ipA, z) =>
        val ipB = ipsDeltaB(z)
        var i = 0
        while (i < ipA.getPixelCount) {
          // abs(cos) treats angles 180 degrees apart as the same orientation: 170 against 10 gives
          // |cos 160| = 0.94 and a delta of 20 degrees.
          val corr = Math.abs(Math.cos(Math.toRadians(ipA.getf(i) - ipB.getf(i))))
          val deltaDegree = Math.toDegrees(Math.acos(corr)).toFloat
          ipA.setf(i, deltaDegree)
          i += 1
        }
      })
      new ImagePlus("%s-%s-dd" format (title, that.title), istDeltaA)
    }

    /**
     * @return correlation coef about theta in the range [0, 1].
     */
    def impCorr(that: MapStat, stepOfDraw: Int, pack: Boolean): ImagePlus = {
      val istDeltaA = this.impDegree(stepOfDraw, pack).getStack
      val istDeltaB = that.impDegree(stepOfDraw, pack).getStack
      require(UtilImg.sameDim(istDeltaA, istDeltaB), "dim mismatch")
      val ipsDeltaB = UtilImg ist2ips istDeltaB
      UtilImg.iterIstZ(istDeltaA)({ (ipA, z) =>
        val ipB = ipsDeltaB(z)
        var i = 0
        while (i < ipA.getPixelCount) {
          // Uses the same folding as impDeltaDegree but without the acos, so 170 against 10 gives
          // about 0.94.
          ipA.setf(i, Math.abs(Math.cos(Math.toRadians(ipA.getf(i) - ipB.getf(i)))).toFloat)
          i += 1
        }
      })
      new ImagePlus("%s-%s-cr" format (title, that.title), istDeltaA)
    }

    /**
     * @return normed correlation coef about theta in the range [0, 1].
     */
    def impNormCorr(that: MapStat, stepOfDraw: Int, pack: Boolean): ImagePlus = {
      val istDeltaA = this.impDegree(stepOfDraw, pack).getStack
      val istDeltaB = that.impDegree(stepOfDraw, pack).getStack
      val istNumA = this.impNumPix(stepOfDraw, pack).getStack
      val istNumB = that.impNumPix(stepOfDraw, pack).getStack
      val istRadA = this.impNormRad(stepOfDraw, pack).getStack
      val istRadB = that.impNormRad(stepOfDraw, pack).getStack

      // Only the angle stacks are checked; the count and magnitude stacks come from the same two
      // maps and have the same layout.
      require(UtilImg.sameDim(istDeltaA, istDeltaB), "dim mismatch")
      val ipsDeltaB = UtilImg ist2ips istDeltaB
      val ipsNumA = UtilImg ist2ips istNumA
      val ipsNumB = UtilImg ist2ips istNumB
      val ipsRadA = UtilImg ist2ips istRadA
      val ipsRadB = UtilImg ist2ips istRadB
      UtilImg.iterIstZ(istDeltaA)({ (ipDeltaA, z) =>
        val ipDeltaB = ipsDeltaB(z)
        val ipNumA = ipsNumA(z)
        val ipNumB = ipsNumB(z)
        val ipRadA = ipsRadA(z)
        val ipRadB = ipsRadB(z)

        // A window's weight is the product of both counts and both magnitudes. Dividing by the
        // slice sum of weights makes them add up to 1, so a slice's values sum to a weighted mean
        // of |cos|. If every weight is zero, the division yields NaN.
        val denom = {
          var acc = 0d
          var i = 0
          while (i < ipNumA.getPixelCount) {
            acc += ipNumA.getf(i) * ipNumB.getf(i) * ipRadA.getf(i) * ipRadB.getf(i)
            i += 1
          }
          acc
        }

        var i = 0
        while (i < ipDeltaA.getPixelCount) {
          val normCorr =
            Math.abs(Math.cos(Math.toRadians(ipDeltaA.getf(i) - ipDeltaB.getf(i)))) *
              ipNumA.getf(i) * ipNumB.getf(i) * ipRadA.getf(i) * ipRadB.getf(i) / denom
          ipDeltaA.setf(i, normCorr.toFloat)
          i += 1
        }
      })
      new ImagePlus("%s-%s-ncr" format (title, that.title), istDeltaA)
    }

    private def drawVect(ip: ImageProcessor, x: Int, y: Int, maxLen: Double, stat: Sq): Unit = {
      // The pixel value is the window's total, and the line is centred on (x, y) with
      // maxLen*normAvgRad/2 on each side. dy is negated because image y grows downward, so
      // avgTheta turns counterclockwise on screen; 90 degrees draws a vertical line.
      ip setValue stat.total
      var l = maxLen * stat.normAvgRad / 2d
      val radian = Math.toRadians(stat.avgTheta)
      val dx = Math.round(Math.cos(radian) * l).toInt
      val dy = -Math.round(Math.sin(radian) * l).toInt
      ip.drawLine(x + dx, y + dy, x - dx, y - dy)
    }

    def toStr: String =
      // Built once and cached in saveStr. Layout: the title, three header lines whose trailing #
      // notes the parser ignores, then one Stat line per window in z, y, x order.
      if (saveStr.isEmpty) {
        val s = Util.withStrBuilder{ sb =>
          sb append (title + "\n")
          sb append ("%s %s %s # numXyz\n" format (numX, numY, numZ))
          sb append ("%s %s %s # numSqXyz\n" format (numSqX, numSqY, numSqZ))
          sb append ("%s %s # size step\n" format (size, step))
          for (z <- 0 until numSqZ) {
            val sqsZ = sqs(z)
            for (y <- 0 until numSqY) {
              val sqsZy = sqsZ(y)
              for (x <- 0 until numSqX) {
                sb append sqsZy(x).asStr
              }
            }
          }
        }
        saveStr = Some(s)
        s
      } else {
        saveStr.get
      }
  }

  object MapStatUtil {
    def parseStr(s : String) = {
      val lines = s split "\n"
      val title = lines(0)
      val numXyz = {
        // Splitting into at most four fields and keeping three drops the trailing # note.
        val arr = lines(1) split (" ", 4) take 3 map { _.toInt }
        ( arr(0), arr(1), arr(2) )
      }
      val (numSqX, numSqY, numSqZ) = {
        val arr = lines(2) split (" ", 4) take 3 map { _.toInt }
        ( arr(0), arr(1), arr(2) )
      }
      val arr = Array.ofDim[Stat](numSqZ, numSqY, numSqX)
      val (size, step) = {
        val arr = lines(3) split (" ", 3) take 2 map { _.toInt }
        ( arr(0), arr(1) )
      }
      // Reads window lines in the same z, y, x order that toStr writes, so a title containing a
      // newline would shift every line.
      var i = 0
      val linesSq = lines drop 4
      for (z <- 0 until numSqZ)
        for (y <- 0 until numSqY)
          for (x <- 0 until numSqX) {
            arr(z)(y)(x) = Stat parseStr linesSq(i)
            i += 1
          }
      // Keeping the input text as saveStr makes toStr return it unchanged.
      new MapStat(arr, title, numXyz, size, step, Some(s))
    }
  }
}
