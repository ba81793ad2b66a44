/*
 * Holds a motion (flow) result as a map of located speed vectors plus the analysis parameters,
 * image size and scale that produced it, and turns it into ImageJ image stacks, text summaries and
 * a saved text file. The class is immutable: every update, zoom or filter step returns a new
 * Result whose postProcStr records the step and whose cached text is reset to None. prepareStr
 * builds that text from the fields, saveFile writes it, and the companion's parseStr reads the
 * same layout back, grouping lines into one inner array per x,y position. Drawing methods render
 * into zero-filled stacks of orgNumX by orgNumY with one slice per map z.
 */
package lpx.ijp.plg.flow

import lpx.ijp.lib._
import Util._
import UtilImg.ist2ips
import UtilFile.{file2string, string2file}
import lpx.ijp.lib.Geom._

import ij._
import ij.process._

import collection.mutable._

// -----------------------------------------------
// Result
// -----------------------------------------------
class Result(
  // basic data
  val speedMap: Array[Array[LocatedSpeed]],
  // parameters
  val widthXy: Int,
  val stepXy: Int,
  val widthT: Int,
  val stepT: Int,
  val subtAvgT: Boolean,
  val sensitivity: Double,
  val trackFactor: Double,
  val minTrackDt: Int,
  val orgNumX: Int,
  val orgNumY: Int,
  val orgNumZ: Int,
  // scale
  val pixelLength: Double,
  val frameTime: Double,
  // others
  val title: String,
  // additional info
  val postProcStr: String,
  val lines: Option[String]
) {

  /** Number of z slices in the result map.
   */
  private val mapNumZ = {
    // The slice count is the longest inner array, at least 1, so an empty map still gives one
    // slice.
    var maxNumZ = 1
    speedMap.foreach(arr => maxNumZ = math.max(maxNumZ, arr.length))
    maxNumZ
  }

  // ---------------------------------------------
  // zoom, mowing, etc.
  // ---------------------------------------------
  def zoom(mapZoom: Double) = {
    // mapZoom <= 0 switches to grid coordinates: each point moves to its grid index, with width 1
    // and step -1 as markers, and orgNumX/Y become grid counts, e.g. widthXy 16, stepXy 8, orgNumX
    // 512 gives (512 - 8) / 8 = 63 columns.
    val newPostProcStr = "%s zoom%s".format(postProcStr, mapZoom)
    if (mapZoom <= 0.0) {
      val widthXyHalf = widthXy / 2
      val rest = widthXy - stepXy
      new Result(
        speedMap.map(_.map(_.pixelize(widthXyHalf, stepXy))),
        1, -1, widthT, stepT, subtAvgT, sensitivity, trackFactor, minTrackDt,
        (orgNumX - rest) / stepXy, (orgNumY - rest) / stepXy, orgNumZ,
        pixelLength, frameTime, title,
        newPostProcStr, None
      )
    } else if (1.0 == mapZoom) {
      // A zoom of exactly 1 returns this result itself, keeping its cached text.
      this 
    } else {
      // Positions, window sizes and image size are scaled and rounded, e.g. zoom 2 turns stepXy 8
      // and orgNumX 512 into 16 and 1024; z and speed are unchanged.
      new Result(
        speedMap.map(_.map(v => new LocatedSpeed((v.x * mapZoom).round.toInt, (v.y * mapZoom).round.toInt, v.z, v.speed))),
        (widthXy * mapZoom).round.toInt, (stepXy * mapZoom).round.toInt, widthT, stepT, subtAvgT, sensitivity, trackFactor, minTrackDt,
        (orgNumX * mapZoom).round.toInt, (orgNumY * mapZoom).round.toInt, orgNumZ,
        pixelLength, frameTime, title, newPostProcStr, None
      )
    }
  }

  /**
   * Returns the vector image and the speed per drawn pixel, so callers can label the vector length
   * scale.
   */
  def genIstVect(vectMowing: Int, vectScale: Double, vectType: Symbol): (ImageStack, Double) = {
    // keeps only every n-th map point in x and y
    def mow(n: Int) = if (n <= 1) {
      (speedMap, 1)
    } else {
      // Grid indices come from the first entry of each inner array, so all entries of one array
      // are kept or dropped together.
      val widthHalf = widthXy / 2
      def rec(idx: Int, acc: List[Array[LocatedSpeed]]): (Array[Array[LocatedSpeed]], Int) = {
        // The fold prepends kept arrays, and the reverse below restores map order.
        val selected = ((idx until speedMap.length).foldLeft(acc)((a, i) => {
          val vs = speedMap(i)
          val x = (vs(0).x - widthHalf) / stepXy
          val y = (vs(0).y - widthHalf) / stepXy
          // For example with widthXy 16, stepXy 8 and n 2, a point at x 24 has index (24 - 8) / 8
          // = 2 and is kept when its y index is also even.
          if (0 == x % n && 0 == y % n) {
            vs :: a
          } else a
        }))
        (selected.reverse.toArray, n)
      }
      rec(0, Nil)
    }

    // mowStep is the mowing factor, or 1 when nothing is mowed.
    val (speeds, mowStep) = mow(vectMowing)
    val ist = mkZeroFilledIst(ImgF)
    // A vectScale <= 0 auto-scales so the longest vector spans |vectScale| grid steps (times the
    // mowing factor); a positive vectScale is taken as the speed per drawn pixel instead.
    val (drawZoom, valueScale) = if (vectScale <= 0.0) {
      // The max over all vectors throws if the map has no points at all.
      val length = speeds.flatten.map(_.speed.len).max
      if (length > 0) {
        // For example vectScale -1, mowStep 2, stepXy 8 and a longest length of 4 give a zoom of
        // 4, so each drawn pixel stands for speedScaling / 4.
        val vectZoom = math.abs(vectScale) * mowStep * stepXy / length
        (vectZoom, speedScaling / vectZoom)
      } else (1.0, 1.0)
    } else {
      (speedScaling / vectScale, vectScale)
    }
    // Only the two arrow symbols draw heads, and only the two valid symbols draw by validity; any
    // other symbol draws plain speed vectors.
    val arrowHead = vectType == 'arrow_valid || vectType == 'arrow_speed
    val useValid = vectType == 'simple_valid || vectType == 'arrow_valid
    // Each inner array is drawn by a separate parallel task into the one shared stack.
    parallelForeach(speeds)((vs, _, _) => {
      vs.foreach(_.drawVector(ist, drawZoom, arrowHead, useValid))
    })
    (ist, valueScale)
  }

  /**
   * Points that are not above zero leave their area at the stack's zero fill.
   */
  def genIstValid(): ImageStack = {
    val ist = mkZeroFilledIst(ImgF)
    parallelForeach(speedMap)((vs, _, _) => {
      vs.foreach(v => if (v.isAboveZero) v.drawValid(ist, stepXy))
    })
    ist
  }

  def genIstAngle(): ImageStack = {
    val ist = mkZeroFilledIst(ImgF)
    parallelForeach(speedMap)((vs, _, _) => {
      vs.foreach(v => if (v.isAboveZero) v.drawAngle(ist, stepXy))
    })
    ist
  }

  /**
   * A scale <= 0 normalises colours so the longest vector maps to |scale|; a positive scale
   * divides the physical speed factor instead.
   */
  def genIstAngleColor(scale: Double): ImageStack = {
    val factor = if (scale <= 0) {
      val length = speedMap.flatten.map(_.speed.len).max
      if (length > 0) math.abs(scale) / length else 1.0
    } else speedScaling / scale
    // Unlike the other images this stack is built with the colour image kind.
    val ist = mkZeroFilledIst(ImgC)
    parallelForeach(speedMap)((vs, _, _) => {
      vs.foreach(v => if (v.isAboveZero) v.drawAngleColor(ist, stepXy, factor))
    })
    ist
  }

  /**
   * Speeds are drawn multiplied by speedScaling, so they are in physical units once a scale is
   * set.
   */
  def genIstSpeed(): ImageStack = {
    val ist = mkZeroFilledIst(ImgF)
    parallelForeach(speedMap)((vs, _, _) => {
      vs.foreach(v => if (v.isAboveZero) v.drawSpeed(ist, stepXy, speedScaling))
    })
    ist
  }

  def genIstDxDy(): (ImageStack, ImageStack) = {
    val istDx = mkZeroFilledIst(ImgF)
    val istDy = mkZeroFilledIst(ImgF)
    parallelForeach(speedMap)((vs, _, _) => {
      vs.foreach(v => if (v.isAboveZero) v.drawDxDy(istDx, istDy, stepXy, speedScaling))
    })
    (istDx, istDy)
  }

  /**
   * Interleaves the two stacks as x0, y0, x1, y1, giving twice the map's slice count.
   */
  def genIstDxDyUnite(): ImageStack = {
    val (istDx, istDy) = genIstDxDy
    val ipsDx = ist2ips(istDx)
    val ipsDy = ist2ips(istDy)
    ImgA.mkEmptyIstRet(ipsDx(0), istDst => {
      0 until ipsDx.length foreach {i => {
        istDst.addSlice("x%s".format(i), ipsDx(i))
        istDst.addSlice("y%s".format(i), ipsDy(i))
      }}
    })
  }

  /** Zero filled ImageStack using original image size for original image
   */
  private def mkZeroFilledIst(baseImage: ImgBase) = baseImage.mkEmptyIstRet(orgNumX, orgNumY, istDst => {
    // Slices carry empty labels; only the slice count and size matter here.
    0 until mapNumZ foreach {_ => istDst.addSlice("", baseImage.mk(orgNumX, orgNumY))}
  })

  // ---------------------------------------------
  // construction of Result
  // ---------------------------------------------
  def prepareStr(): Result = lines match {
    // Text that already exists, cached or loaded by parseStr, is reused unchanged.
    case Some(_) => this
    case None => {
      // The second header line holds sixteen space-separated values in the order parseStr reads
      // them: eight parameters, image x, y, z, map length, first inner array length, pixel length,
      // frame time and title.
      val newLines = withStrBuilder(sb => {
        sb.append(
          "#widthXy stepXy widthT stepT subtAvgT sensitivity trackFactor minTrackDt orgNumX orgNumX orgNumZ mapNumCoor mapNumT [pixelLength frameTime title]\n" +
          "#%s %s %s %s %s %s %s %s ".format(widthXy, stepXy, widthT, stepT, boolToChr(subtAvgT), sensitivity, trackFactor, minTrackDt) +
          "%s %s %s %s %s %s %s %s\n".format(orgNumX, orgNumY, orgNumZ, speedMap.length, speedMap(0).length, pixelLength, frameTime, title)
        )
        // The post-processing line is always written, so parseStr finds it as the line after the
        // values.
        sb.append("#%s\n".format(postProcStr))
        // Points are written array by array, keeping each x,y group contiguous, which parseStr
        // needs to rebuild the same grouping.
        speedMap.foreach(_.foreach(v => sb.append(v.toStr + "\n")))
      })
      new Result(
        speedMap, 
        widthXy, stepXy, widthT, stepT, subtAvgT, sensitivity, trackFactor, minTrackDt,
        orgNumX, orgNumY, orgNumZ, pixelLength, frameTime, title,
        postProcStr, Some(newLines)
      )
    }
  }

  /**
   * A non-positive length or time turns the scale off, because isScaleSet needs both to be
   * positive.
   */
  def updateScale(newPixelLength: Double, newFrameTime: Double) = new Result(
    speedMap, 
    widthXy, stepXy, widthT, stepT, subtAvgT, sensitivity, trackFactor, minTrackDt,
    orgNumX, orgNumY, orgNumZ,
    newPixelLength,  newFrameTime, title,
    postProcStr, None
  )

  def updateSpeedMap(postProcStrAppend: String, newMap: Array[Array[LocatedSpeed]]) = new Result(
    newMap, 
    widthXy, stepXy, widthT, stepT, subtAvgT, sensitivity, trackFactor, minTrackDt,
    orgNumX, orgNumY, orgNumZ,
    pixelLength, frameTime, title, 
    "%s %s".format(postProcStr, postProcStrAppend), None
  )

  /**
   * Spaces become underscores so the title stays a single field when parseStr splits the header by
   * spaces.
   */
  def updateTitle(newTitle: String) = new Result(
    speedMap, 
    widthXy, stepXy, widthT, stepT, subtAvgT, sensitivity, trackFactor, minTrackDt,
    orgNumX, orgNumY, orgNumZ,
    pixelLength, frameTime, newTitle.replace(" ", "_"),
    postProcStr, None
  )

  /**
   * Input stacks are read at grid resolution: each point samples pixel (grid x, grid y) in its own
   * z slice.
   */
  def updateDxDy(istDx: ImageStack, istDy: ImageStack) = {
    val widthHalf = widthXy / 2
    val ipsDx = ist2ips(istDx)
    val ipsDy = ist2ips(istDy)
    updateSpeedMap("updateDxDy", speedMap.map(_.map(v => {
      val (x, y) = v.pixelizedXy(widthHalf, stepXy)
      v.setDxDy(ipsDx(v.z).getf(x, y), ipsDy(v.z).getf(x, y))
    })))
  }

  def updateValidity(istVal: ImageStack) = {
    val widthHalf = widthXy / 2
    val ipsVal = ist2ips(istVal)
    updateSpeedMap(
      "updateValidity", 
      speedMap.map(_.map(v => {
        val (x, y) = v.pixelizedXy(widthHalf, stepXy)
        v.setValidity(ipsVal(v.z).getf(x, y))
      }))
    )
  }

  def updateAngleLen(istAngle: ImageStack, istLen: ImageStack) = {
    val widthHalf = widthXy / 2
    val ipsAngle = ist2ips(istAngle)
    val ipsLen = ist2ips(istLen)
    updateSpeedMap(
      "updateAngleLen", 
      speedMap.map(_.map(v => {
        val (x, y) = v.pixelizedXy(widthHalf, stepXy)
        v.setAngleLen(ipsAngle(v.z).getf(x, y), ipsLen(v.z).getf(x, y))
      }))
    )
  }

  /**
   * Mask lookups use the point's pixel position, not its grid index; zero mask pixels clear the
   * speed but keep the point.
   */
  def mask(ipMask: ImageProcessor) = updateSpeedMap(
    "mask",
    speedMap.map(_.map(v => if (0 == ipMask.get(v.x, v.y)) v.clearSpeed else v ))
  )

  /**
   * Any nonzero background pixel marks the point as not available, which excludes it from
   * summaries.
   */
  def removeBg(ipBg0: ImageProcessor) = updateSpeedMap(
    "removeBg",
    speedMap.map(_.map(v => if (0 != ipBg0.get(v.x, v.y)) v.toNa else v))
  )

  def cutLowValid(method: Symbol, threshold: Double, ratio: Double, lowValidTo: Symbol) = {
    // Method and lowValidTo names outside the listed cases throw a MatchError.
    val thresholdReal = method.name match {
      case "threshold" => threshold
      case "ratio" => 
        val validities = speedMap.flatMap(_.map(_.speed.value))
        // The ratio picks the value at sorted index round(n * (1 - ratio)), clamped to the array;
        // with 100 values and ratio 0.3 that is index 70.
        val order = math.min(math.max((validities.length * (1.0 - ratio)).round.toInt, 0), validities.length - 1)
        validities.sorted.apply(order)
    }
    val newSpeedMap = speedMap.map(_.map(ls => {
      // Only values strictly above the threshold survive, so ties with the threshold are cut too.
      if (ls.speed.value > thresholdReal) ls
      else lowValidTo.name match {
        case "discard" => ls.toNa
        case "speedZero" => ls.clearSpeed
      }
    }))
    val s = method.name match {
      case "threshold" => "thr%s".format(threshold)
      case "ratio" => "ratio%s".format(ratio)
    }
    updateSpeedMap("cutLowValid-%s".format(s), newSpeedMap)
  }

  def procNeighborFilter(sym: Symbol) = {
    import LocatedSpeed._
    // Works on a dense grid, so missing cells take part as zero-speed neighbours.
    val arrSrc = speedMapToArr3d(speedMap)
    val (nx, ny, nz) = UtilImg.dim3(arrSrc)
    // Results go to a separate array so every cell is filtered from unfiltered neighbours.
    val arrDst = Array.ofDim[LocatedSpeed](nz, ny, nx)
    val filter = sym.name match {
      case "med5"|"med9" => medianSpeed _ andThen (_.speed)
      case "valid5"|"valid9" => maxValid _ andThen (_.speed)
    }
    val neiGen = Neighbor.mkNeighborsGeneratorFromSym(nx, ny, 1, sym)
    0 until nz foreach (z => {
      val arrSrcZ = arrSrc(z)
      val arrDstZ = arrDst(z)
      0 until ny foreach (y => {
        val arrSrcZy = arrSrcZ(y)
        val arrDstZy = arrDstZ(y)
        0 until nx foreach (x => {
          // Neighbour positions are x,y pairs within the same z slice.
          val speed = filter(neiGen(x, y).map(xy => arrSrcZ(xy._2)(xy._1)))
          arrDstZy(x) = arrSrcZy(x).setSpeed(speed)
        })
      })
    })
    // The returned map is dense: one inner array per grid cell, in y-then-x order, each holding
    // one entry per z.
    updateSpeedMap(sym.name, arr3dToSpeedMap(arrDst))
  }

  /**
   * Arrays are indexed as z, y, x.
   */
  private type Arr3d[T] = Array[Array[Array[T]]]
  private def arr3dToSpeedMap(arr3d: Arr3d[LocatedSpeed]): Array[Array[LocatedSpeed]] = {
    import UtilImg.dim3
    val (nx, ny, nz) = dim3(arr3d)
    val newMap = Array.ofDim[LocatedSpeed](nx * ny, nz)
    0 until nz foreach (z => {
      // The cell counter restarts for each z, so entry z of a cell always sits in the same inner
      // array.
      var i = 0
      0 until ny foreach (y => {
        0 until nx foreach (x => {
          newMap(i)(z) = arr3d(z)(y)(x)
          i += 1
        })
      })
    })
    newMap
  }
  private def speedMapToArr3d(speedMap: Array[Array[LocatedSpeed]]): Arr3d[LocatedSpeed] = {
    import LocatedSpeed.unpixelizedXy

    val rest = widthXy - stepXy
    val widthHalf = widthXy / 2

    // Grid size follows the same formula as the pixelizing zoom, so grid indices from pixelizedXy
    // fit the array.
    val numX = (orgNumX - rest) / stepXy
    val numY = (orgNumY - rest) / stepXy
    val numZ = mapNumZ
    val arr3d = Array.ofDim[LocatedSpeed](numZ, numY, numX)

    speedMap.foreach(_.foreach(v => {
      val (x, y) = v.pixelizedXy(widthHalf, stepXy)
      arr3d(v.z)(y)(x) = v
    }))
    0 until numZ foreach (z => {
      val arr3dZ = arr3d(z)
      0 until numY foreach (y => {
        val arr3dZy = arr3dZ(y)
        0 until numX foreach (x => {
          // Cells without a point get a zero vector placed back at their pixel position, so later
          // steps never see null.
          if (null == arr3dZy(x)) {
            val (px, py) = unpixelizedXy(x, y, widthHalf, stepXy)
            arr3dZy(x) = new LocatedSpeed(px, py, z, VectorDouble.zero)
          }
        })
      })
    })
    arr3d
  }

  // ---------------------------------------------
  // summary
  // ---------------------------------------------
  private val isScaleSet = pixelLength > 0 && frameTime > 0
  /**
   * For example a pixel length of 0.5 and a frame time of 0.1 give 5 physical units per pix/frame.
   */
  val speedScaling = if (isScaleSet) pixelLength / frameTime else 1.0
  /**
   * parseStr defaults both scale values to -1 when absent, leaving results in pix/frame.
   */
  val unitOfSpeed = if (isScaleSet) Constants.UnitOfSpeed else "pix/frame"

  /**
   * Returns a single fixed line when no available points exist.
   */
  def genSummaryStr() = genSummaryObj match {
    case None => "not contained data\n"
    case Some(so) => withStrBuilder(sb => {
      def add(str: String): Unit = sb.append(str + "\n")
      // With a scale set, each speed shows both the physical value and the raw pix/frame value.
      val addSpeedStr = if (isScaleSet) {
          (name: String, v: Double) => add("%s: %s %s (%s pix/frame)".format(name, v * speedScaling, unitOfSpeed, v))
        } else {
          (name: String, v: Double) => add("%s: %s pix/frame".format(name, v))
        }
      add("postProc: " + postProcStr)
      add("pts: %s/%s".format(so.nonZeroSize, so.allSize))
      if (isScaleSet) {
        add(
          "scale: 1 pix = %s %s, ".format(pixelLength, Constants.UnitOfPixelLength) + 
          "1 frame = %s %s, ".format(frameTime, Constants.UnitOfFrameTime) + 
          "1 pix/frame = %s %s".format(speedScaling, unitOfSpeed)
        )
      } else {
        add("scale: not configured")
      }
      addSpeedStr("max speed", so.maxSpeed)
      addSpeedStr("avg speed (non zero)", so.avgSpeedNonZero)
      addSpeedStr("avg speed (all)", so.avgSpeedAll)
      addSpeedStr("median speed (non zero)", so.medSpeedNonZero)
      addSpeedStr("median speed (all)", so.medSpeedAll)
      addSpeedStr("mode speed (non zero)", so.modeSpeedNonZero)
      addSpeedStr("mode speed (all)", so.modeSpeedAll)
      add("avg angle: " + so.avgAngle)
    })
  }

  def genSummaryObj(): Option[Summary] = {
    // Points marked not available are left out of every statistic.
    val pts = speedMap.flatten.map(_.speed).filter(v => !v.isNa)
    val allSize = pts.length
    if (0 == allSize) {
      return None
    } else {
      val all = pts.map(_.len)
      val nonZero = all.filter(_ > 0.0)
      val nonZeroSize = nonZero.length

      val maxSpeed = if (nonZeroSize > 0) nonZero.max else 0.0
      val avgSpeedNonZero = if (nonZeroSize > 0) nonZero.sum / nonZeroSize else 0.0
      // Zero-length points add nothing to the sum but count in the divisor, so this is the mean
      // over all available points.
      val avgSpeedAll = nonZero.sum / pts.length
      val medSpeedNonZero = if (nonZeroSize > 0) Median.byModifind(nonZero) else 0.0
      val medSpeedAll = Median.byModifind(all)
      import lpx.ijp.lib.Statistics.mode
      // Without nonzero points the nonzero statistics fall back to 0.0 instead of working on an
      // empty array.
      val modeSpeedNonZero = if (nonZeroSize > 0) mode(nonZero, 256) else 0.0
      val modeSpeedAll = mode(all, 256)

      // The angle is that of the summed x,y components, so longer vectors weigh more.
      val avgAngle = xy2angle(pts.map(_.x).sum, pts.map(_.y).sum)
      return Some(new Summary(
        allSize, nonZeroSize,
        maxSpeed, avgSpeedNonZero, avgSpeedAll, 
        medSpeedNonZero, medSpeedAll, 
        modeSpeedNonZero, modeSpeedAll, 
        avgAngle
      ))
    }
  }

  /**
   * Plain value holder filled by genSummaryObj.
   */
  class Summary(
    val allSize: Int, val nonZeroSize: Int, 
    val maxSpeed: Double, 
    val avgSpeedNonZero: Double, val avgSpeedAll: Double, 
    val medSpeedNonZero: Double, val medSpeedAll: Double,
    val modeSpeedNonZero: Double, val modeSpeedAll: Double,
    val avgAngle: Double
  ) {
  }

  // ---------------------------------------------
  // save
  // ---------------------------------------------
  def saveFile(filename: String): Unit = string2file(prepareStr.lines.get, filename)
}

/**
 * Reads the text layout written by prepareStr.
 */
object Result {
  /** Load from file.
   */
  def loadFile(filename: String): Result = {
    // A file that does not start with the expected header fails here with an
    // IllegalArgumentException.
    require(isCorrectFormat(filename), "invalid format")
    parseStr(file2string(filename))
  }

  def parseStr(s: String): Result = {
    // Drops the column-name line; lines(0) is then the value line and lines(1) the post-processing
    // line.
    val lines = s.split("\n").drop(1)

    val setting = lines(0).drop(1).split(" ")
    val widthXy = setting(0).toInt
    val stepXy = setting(1).toInt
    val widthT = setting(2).toInt
    val stepT = setting(3).toInt
    val subtAvgT = chrToBool(setting(4))
    val sensitivity = setting(5).toDouble
    val trackFactor = setting(6).toDouble
    val minTrackDt = setting(7).toInt
    val orgNumX = setting(8).toInt
    val orgNumY = setting(9).toInt
    val orgNumZ = setting(10).toInt
    // Pixel length, frame time and title are optional trailing fields, defaulting to an unset
    // scale and "noname".
    val pixelLength = if (setting.length > 13) setting(13).toDouble else -1.0
    val frameTime = if (setting.length > 14) setting(14).toDouble else -1.0
    val title = if (setting.length > 15) setting(15) else "noname"

    // A second line without a leading '#' is treated as the first data line, with an empty
    // post-processing string.
    val (postProcStr, speedLines) = lines(1)(0) match {
      case '#' => (lines(1).drop(1), lines.drop(2))
      case _ => ("", lines.drop(1))
    }

    // drops trailing lines that contain no digit
    def truncate(ls: Array[String]): Array[String] =
      // Trailing lines without any digit, such as blank lines, are removed one at a time from the
      // end.
      if (ls(ls.length - 1).exists(c => {
        c.isDigit
      })) ls else truncate(ls.take(ls.length - 1))

    val locSpeeds = truncate(speedLines).map(LocatedSpeed.parseStr)

    // Parsing stops here if no data line is left.
    require(!locSpeeds.isEmpty, "empty locSpeeds")

    // parse to 2d spatially array
    val arr = accArr[Array[LocatedSpeed]]((arrBuf: ArrayBuffer[Array[LocatedSpeed]]) => {
      val cur = new ArrayBuffer[LocatedSpeed]
      cur += locSpeeds(0)
      locSpeeds.drop(1).foreach(ls => {
        // Only consecutive lines with equal x,y share an array; the same position appearing later
        // starts a new group.
        if (cur(0).x == ls.x && cur(0).y == ls.y) {
          cur += ls
        } else {
          arrBuf += cur.toArray
          cur.clear
          cur += ls
        }
      })
      arrBuf += cur.toArray
    })

    // The input text is stored as the cached text, so saving an unchanged loaded result writes it
    // back as read.
    new Result(
      arr, widthXy, stepXy, widthT, stepT, subtAvgT, sensitivity, trackFactor, minTrackDt,
      orgNumX, orgNumY, orgNumZ, 
      pixelLength, frameTime,
      title, postProcStr, Some(s)
    )
  }

  private def isCorrectFormat(filename: String) = {
    val header = "#widthXy stepXy widthT stepT"
    // Compares the file's leading text, read with the header's length, to the start of the
    // column-name line.
    header == file2string(filename, header.length)
  }
}
