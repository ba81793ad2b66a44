/*
 * ImageJ plug-in that either measures line orientation in the current stack or post-processes a
 * map this plug-in made earlier. config chooses the path by checking the current image for the
 * Constants.ImpProp property. It shows a dialog of arguments and returns a thunk that does the
 * work when called, so argument values are read inside that thunk, after the dialog. Measurements
 * go to result windows or new images through Map, MeasureBySics and MeasureFromBilevelThin. Map
 * images carry their serialized data in the property, so later runs can display, save or compare
 * them.
 */
package lpx.ijp.plg.lines_angle
import scala.Array.canBuildFrom
import ij.IJ
import ij.ImagePlus
import lpx.ijp.lib.LpxGenericDialog.Choice
import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.WinList
import lpx.ijp.lib.Util
import ij.process.ImageStatistics
import ij.measure.Measurements

object Ijp extends LpxPlugIn {

  /**
   * The symbols here must match the cases in configMeasure, otherwise the thunk throws a
   * MatchError when it runs.
   */
  private val mode = arg("mode", Seq('eachSlice, 'combineStack, 'eachSliceBySics, 'map, 'mapBySics, 'load__))
  private val sep1 = arg("-- *Sics --")
  private val radius = arg("radius", 8d)
  private val deltaTheta = arg("deltaTheta", 1d)
  private val sep2 = arg("-- map --")
  private val sqSize = arg("sqSize", 64)
  private val step = arg("step", 16)
  private val debug = arg("debug", false)
  /**
   * Must stay in step with the cases in configPostProc, for the same reason as mode.
   */
  private val postProcMode = arg("postProcMode", Seq('disp, 'save__, 'compare__))
  private val stepOfDraw = arg("stepOfDraw", 1)
  private val pack = arg("pack", false)
  private val dispVect = arg("dispVect", true)
  private val vectZoom = arg("vectZoom", 2d)
  private val dispDegree = arg("dispDegree", false)
  private val dispNormRad = arg("dispNormRad", false)
  private val dispNumPix = arg("dispNumPix", false)
  private val dispTransverseFactor = arg("dispTransverseFactor", false)
  private val compareTo = arg("compareTo", Choice.empty)
  private val dispSubtDegree = arg("dispSubtDegree", false)
  private val dispDeltaDegree = arg("dispDeltaDegree", false)
  private val dispCorr = arg("dispCorr", false)
  private val dispNormCorr = arg("dispNormCorr", true)
  private val writeDiff = arg("writeDiff", true)

  /**
   * An image whose property is set came from Map.MapStat.mkImp, so its text is parsed back rather
   * than measured again; the cast assumes the property holds a String.
   */
  override def config(argStr : String) = {
    val imp = IJ.getImage
    Option(imp getProperty Constants.ImpProp ) match {
      case Some(s) => configPostProc(imp, s.asInstanceOf[String])
      case None => configMeasure(imp)
    }
  }
  
  private def configMeasure(impSrc : ImagePlus) : Option[() => Any] = {
    // The stack is captured before the dialog, so the thunk measures the image that was current
    // when config ran, not whatever is current later.
    val istSrc = impSrc.getStack
    input(mode, sep1, radius, deltaTheta, sep2, sqSize, step, sep0, debug, overwrite)
    Some(() => mode.getSym match {
      case Symbol("eachSlice") => {
        // Each slice gives its own row in the counters window, with a 1-based z.
        UtilImg.iterIstZSingleThr(istSrc){ (ip, z) => dispCounters(MeasureFromBilevelThin.procSli(ip), Some(z)) }
      }
      case Symbol("combineStack") => {
        dispCounters(MeasureFromBilevelThin.procStk(istSrc), None)
      }
      case Symbol("eachSliceBySics") => {
        dispSicsResults(MeasureBySics.procStk(istSrc, radius(), deltaTheta()))
      }
      case Symbol("map") => {
        show(impSrc)(Map.procStk(istSrc, impSrc.getTitle, sqSize(), step()))
      }
      case Symbol("mapBySics") => {
        show(impSrc)(Map.procStkBySics(istSrc, impSrc.getTitle, sqSize(), step(), radius(), deltaTheta()))
      }
      case Symbol("load__") => loadDataFile
    })
  }

  private def configPostProc(impSrc : ImagePlus, s : String) : Option[() => Any] = {
    import Map.MapStatUtil
    val mr = MapStatUtil parseStr s
    // The first four args are labels that show the parsed dimensions; only the args after them are
    // edited.
    input(
      arg("numXyz: %s %s %s" format (mr.numX, mr.numY, mr.numZ)),
      arg("numSqXyz: %s %s %s" format (mr.numSqX, mr.numSqY, mr.numSqZ)),
      arg("size: %s" format mr.size),
      arg("step: %s" format mr.step),
      postProcMode, stepOfDraw, pack, sep0,
      dispVect, vectZoom, dispDegree, dispNormRad, dispNumPix, dispTransverseFactor, overwrite)
    Some(() => postProcMode.getSym match {
      case Symbol("disp") => {
        if( dispVect() ) show(impSrc)(mr.impVect( stepOfDraw(), pack(), vectZoom() ))
        if( dispDegree() ) show(impSrc)(mr.impDegree( stepOfDraw(), pack() ))
        if( dispNormRad() ) show(impSrc)(mr.impNormRad( stepOfDraw(), pack() ))
        if( dispNumPix() ) show(impSrc)(mr.impNumPix( stepOfDraw(), pack() ))
        if( dispTransverseFactor() ) show(impSrc)(mr.impTransverseFactor( stepOfDraw(), pack() ))
      }
      // Writes the property text unchanged, so load__ can read it back through
      // MapStatUtil.parseStr.
      case Symbol("save__") => UtilFile.withByDialog("save data as...", "w")(UtilFile.string2file(s, _))
      // Opens a second dialog from inside the thunk.
      case Symbol("compare__") => configCompare(impSrc, mr)
    })
  }
  
  private def configCompare(impSrc : ImagePlus, mr : Map.MapStat) = {
    import Map.MapStatUtil
    // Only windows that carry a serialized map can be chosen as the reference, and the source
    // image is one of them.
    val wl = WinList.all.filter{ imp => Option(imp getProperty Constants.ImpProp) nonEmpty }
    compareTo resetChoice wl
    
    input(
      compareTo, stepOfDraw, pack, sep0,
      dispSubtDegree, dispDeltaDegree, dispCorr, dispNormCorr, overwrite, sep0,
      writeDiff)
    
    val impRefPrp = wl.getImp( compareTo().idx ).getProperty ( Constants.ImpProp )
    val mrRef = MapStatUtil parseStr impRefPrp.asInstanceOf[String]
    // The reference must match the grid and source dimensions; otherwise require throws
    // IllegalArgumentException before any image is made.
    require(mr isSameSetting mrRef, "setting mismatch")
    
    if( dispSubtDegree() ) show(impSrc)(mr.impSubtDegree(mrRef, stepOfDraw(), pack()))
    if( dispDeltaDegree() ) show(impSrc)(mr.impDeltaDegree(mrRef, stepOfDraw(), pack()))
    if( dispCorr() ) show(impSrc)(mr.impCorr(mrRef, stepOfDraw(), pack()))
    if( dispNormCorr() ) show(impSrc)(mr.impNormCorr(mrRef, stepOfDraw(), pack()))
    
    if( writeDiff() ) {
      val istNormCorr = mr.impNormCorr(mrRef, stepOfDraw(), pack()).getStack
      UtilIj.resultWin("LinesAngle_compare", "z", "deltaTheta", "normCorr") { maker =>
        UtilImg.iterIstZSingleThr(istNormCorr){ (ip, z) =>
          val stat = ImageStatistics.getStatistics(ip, Measurements.MEAN, null)
          // The impNormCorr values in a slice sum to a weighted mean of |cos|, and mean times
          // pixel count recovers that sum. The cap at 1 keeps acos in range: a sum of 0.5 gives 60
          // degrees, and a sum of 1 gives 0.
          val sum = Math.min(1, stat.mean * stat.pixelCount)
          val deltaTheta = Math.toDegrees(Math.acos(sum))
          maker.writeln("%s\t%s\t%s" format (z+1, deltaTheta, sum))
        }
      }
    }
  }
  
  private def loadDataFile = {
    val mr = UtilFile.withByDialog("load data...", "r"){ f => Map.MapStatUtil.parseStr(UtilFile.file2string(f)) }
    UtilImg.show(mr.impVect(1, false, 2))
  }
  
  /**
   * With overwrite, the source window's stack is replaced in place and its display range reset;
   * otherwise the result opens as a new window.
   */
  private def show(impSrc : ImagePlus)(impNew : ImagePlus) =
    if(overwrite()) {
      UtilIj.copyProperty(impSrc, impNew)(Constants.ImpProp)
      impSrc setStack (null, impNew.getStack)
      impSrc.getProcessor.resetMinAndMax
      impSrc.updateAndDraw
    } else {
      UtilImg.show(impNew)
    }

  private def dispSicsResults(arr : Array[MeasureBySics.SicsResult]) = {
    // One row per slice; centerSqrt is the square root of the centre value of the image from
    // Fft2d.SelfCorr.
    UtilIj.resultWin("LinesAngle_Sics", "z", "theta", "variance", "centerSqrt", "absMax"){ maker =>
      for( (res, i) <- arr.zipWithIndex )
        maker.writeln("%s\t%s\t%s\t%s\t%s" format (i+1, res.angle, res.variance, Math.sqrt(res.center), res.absMax))
    }
  }
  
  private def dispCounters(ct : MeasureFromBilevelThin.Counters, z : Option[Int]) = {
    val stat = ct.stat
    // debug writes the four raw direction counts to the log instead of adding a results row.
    if( debug() ) {
      z foreach { nz => UtilIj.write("z: " + nz) }
      UtilIj writeln "angle: pixels"
      UtilIj writeln ("0: " + ct.angle0)
      UtilIj writeln ("45: " + ct.angle45)
      UtilIj writeln ("90: " + ct.angle90)
      UtilIj writeln ("135: " + ct.angle135)
      UtilIj writeln ("avgTheta: " + stat.avgTheta)
      UtilIj writeln ("normAvgRad: " + stat.normAvgRad)
    } else {
      val cols = Util.accArr[String]{ acc => 
        // The z column appears only for per-slice output, so the header and the row written below
        // must agree.
        z match { case Some(z) => acc += "z" case None => }
        acc ++= Seq("theta", "normAvgRad", "totalPair")
      }
      UtilIj.resultWin("LinesAngle_counters", cols:_*){ maker => 
        val s = z match {
          case Some(z) => "" + (z+1) + "\t"
          case None => ""
        }
        maker writeln (s + stat.avgTheta + "\t" + stat.normAvgRad + "\t" + stat.total)
      }
    }
  }
}
