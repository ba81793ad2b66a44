/*
 * Turns one dialog-chosen mode into a color-processing step for an RGB image. config fills the
 * reference-image and radius-image choices from the open windows and shows the main dialog. It
 * then matches the chosen mode symbol to a processor object, opening a further dialog only for
 * modes that need extra settings. The arg fields are dialog parameters kept on the object; each is
 * read with () after the input call that sets it. merge is the one helper here that builds and
 * shows an image itself, by overlaying two chosen windows.
 */
package lpx.ijp.plg.color

import lpx.ijp.plg.band_scatter
import lpx.ijp.lib._
import lpx.ijp.lib.LpxGenericDialog.Choice
import lpx.ijp.plg.color.ExpandColorCh.Expander
import lpx.ijp.plg.color.ExpandColorCh.Unexpander

object Ijp extends LpxPlugIn {
  //--------------------------------------------------------------------------
  private val mode = arg ("mode", Seq(
    'RGB2CIELAB2_speedy,
    'RGB2CIELAB3_speedyByte,
    'RGB2CIELAB4_ijEachPix,
    'RGB2CIELAB,
    'RGB2HSV,
    'RGB2HSL,
    'RGB2III,
    'RGB2CIEXYZ,
    'RGB2YCbCr,
    'RGB2YPbPr,
    'RGB2YIQ,
    'RGB2Ec090520,
    'RGB2RGB,
    'CIELAB2RGB,
    'rgbCubeHist,
    'rgbCubeNormalizedHist,
    'rgbCubeDemo,
    'rgbToNear,
    'histByImg__,
    'split,
    'grayTo__,
    'count,
    'bandScatter__,
    'merge__,
    'colorCircle__,
    'colorCircleDemo__,
    'colorCirclePolarDemo,
    'rangeHofHSV__,
    'rangeSofHSV__,
    'rangeVofHSV__,
    'rangeHofHSL__,
    'rangeSofHSL__,
    'rangeLofHSL__,
    'rangeLofLAB__,
    'rangeAofLAB__,
    'rangeBofLAB__,
    'expandCh,
    'unexpandCh,
    'convFromRgbByStk__,
    'RGB2gray,
    'and0xFFFFFF,
    'rgbLimitMaxFilter__,
    'sort__
  ))
  
  private val sep1       = arg ("-- rgbToNear/split --")
  private val refImg     = arg ("refImg"                           , Choice.empty  )

  private val sep2       = arg ("-- RGB2gray --"                                   )
  /**
   * The three default weights sum to exactly 1.0, so a gray pixel keeps its level: (100,100,100)
   * gives 29.891 + 58.661 + 11.448 = 100.
   */
  private val weightR    = arg ("weightR"                          , 0.29891       )
  private val weightG    = arg ("weightG"                          , 0.58661       )
  private val weightB    = arg ("weightB"                          , 0.11448       )

  private val sep3       = arg ("-- RGB2* --"                                      )
  private val singleStk  = arg ("singleStk"                        , false         )

  private val angleFrom  = arg ("angleFrom"                        , 0.0           )
  private val angleTo    = arg ("angleTo"                          , 360.0         )
  private val radiusImg  = arg ("radiusImg"                        , Choice.empty  )
  private val radiusFrom = arg ("radiusFrom"                       , 0.0           )
  private val radiusTo   = arg ("radiusTo"                         , 1.0           )
  private val lut        = arg ("lut"                              , Seq('HSVp, 'HSV, 'HSL))
  private val reverse    = arg ("reverse"                          , false         )
  private val colorFrom  = arg ("colorFrom"                        , 0.0           )

  private val freq       = arg ("freq"                             , 1.0           )

  private val rangeNumZ  = arg ("numZ"                             , 100           )
  private val grayToThr  = arg ("grayToThr"                        , 0             )
  private val grayToR    = arg ("grayToR"                          , 0             )
  private val grayToG    = arg ("grayToG"                          , 0             )
  private val grayToB    = arg ("grayToB"                          , 0             )

  private val colorSpace = arg ("colorSpace"                       , Seq('cielab, 'rgb))
  private val prototype  = arg ("prototype"                        , Choice.empty  )

  private val mergeMode  = arg ("mergeMode"                        , Seq('overlayRgb))
  private val imgA       = arg ("imgA"                             , Choice.empty  )
  private val imgB       = arg ("imgB"                             , Choice.empty  )
  private val dstName    = arg ("dstName"                          , "merge"       )

  private val redValue   = arg ("redValue"                         , 0             )
  private val greenValue = arg ("greenValue"                       , 0             )
  private val blueValue  = arg ("blueValue"                        , 0             )
  private val redRange   = arg ("redRange"                         , 10            )
  private val greenRange = arg ("greenRange"                       , 10            )
  private val blueRange  = arg ("blueRange"                        , 10            )
  
  private val sortModeNumX  = arg ("sortModeNumX"                  , 16            )
  private val sortModeNumY  = arg ("sortModeNumY"                  , 16            )
  private val sortModeIter1 = arg ("sortModeIter1"                 , 5             )
  private val sortModeIter2 = arg ("sortModeIter2"                 , 10            )
  //--------------------------------------------------------------------------
  def config (argStr: String) = runWithRgb {imp =>
    // The added head entry "* RGB *" is what rgbToNear and split test with isAdded to fall back to
    // the three primaries instead of a reference image.
    val winListRgb         = WinList.getType  (ImgC)               .addTitleToHead ("* RGB *")      //used only by this func
    refImg     .resetChoice (winListRgb)

    // Radius images are limited to windows with the same dimensions as the input image, with "*
    // none *" as the head entry.
    val winListRadiusImg   = WinList.getSameXyz (imp)              .addTitleToHead ("* none *")     //used only by this func
    radiusImg  .resetChoice (winListRadiusImg)

    // conversion of the input image into the given color space, one band per name
    def rgb2any (csSym: Symbol, bandNames: Array[String]): ProcStk =
      // singleStk() is evaluated when rgb2any is called inside the match, after the input at 117,
      // so the dialog's value is the one passed.
      new Rgb2AnyProc (imp.getTitle, csSym, bandNames, singleStk())

    // This dialog must come before the match, because mode.getSym and the refImg, weight and
    // singleStk values are read from what it sets.
    input (mode, sep1, refImg, sep2, weightR, weightG, weightB, sep3, singleStk, sep0, overwrite)
    
    mode.getSym match { case
      //colorSpace
      'CIELAB2RGB             => new ColorSpace2Rgb with FromCielab
      case 'rgbCubeHist             => RgbCubeHist
      case 'rgbCubeNormalizedHist   => RgbCubeNormalizedHist
      case 'rgbCubeDemo             => RgbCubeDemo

      case 'rgbToNear               =>
        // The palette is either pure red, green and blue, or every distinct color of the reference
        // image in the order it is first met. For example, pixels red, blue, red, green give
        // red→0, blue→1, green→2; sorting by index and unzipping gives [red, blue, green].
        val rgbArr = if (winListRgb.isAdded (refImg().idx)) Array (
          (255, 0, 0), (0, 255, 0), (0, 0, 255)
        ) else Util.accMap[(Int, Int, Int), Int] {hash =>
          val ist = UtilImg.imp2ist (winListRgb.getImp (refImg().idx))
          val (numX, numY, _) = UtilImg.dim (ist)
          val numXy = numX * numY
          UtilImg.iterIstSingleThr (ist, ip => {
            // getOrElseUpdate stores hash.size only for a color not yet seen, so new colors get 0,
            // 1, 2… and repeats keep their first index.
            for  (i <- 0 until numXy) hash.getOrElseUpdate (UtilColorSpace.RgbObj.get (ip, i), hash.size)
          })
        }.toSeq.sortBy (_._2).unzip._1.toArray
        
        new RgbToNear (rgbArr)

      case 'histByImg__             =>
        // Only single-slice RGB images can serve as prototypes; if none is open, the assert stops
        // here before the dialog is shown.
        val winList = WinList.getType (ImgC) filter (_.getStackSize == 1)
        assert (winList.nonEmpty, "RGB slice image not found")

        prototype.resetChoice (winList)

        input (colorSpace, prototype)

        // The prototype choice indexes the filtered list, so the image is looked up in winList and
        // not in winListRgb.
        new HistByImg (colorSpace.getSym, UtilImg.imp2ip (winList.getImp (prototype().idx)))
        
      case 'split                   =>
        // Builds the palette exactly as rgbToNear does: the primaries if the head entry is chosen,
        // otherwise the reference image's distinct colors in order of first appearance.
        val rgbArr = if (winListRgb.isAdded (refImg().idx)) Array (
          (255, 0, 0), (0, 255, 0), (0, 0, 255)
        ) else Util.accMap[(Int, Int, Int), Int] {hash =>
          val ist = UtilImg.imp2ist (winListRgb.getImp (refImg().idx))
          val (numX, numY, _) = UtilImg.dim (ist)
          val numXy = numX * numY
          UtilImg.iterIstSingleThr (ist, ip => {
            for  (i <- 0 until numXy) hash.getOrElseUpdate (UtilColorSpace.RgbObj.get (ip, i), hash.size)
          })
        }.toSeq.sortBy (_._2).unzip._1.toArray
        
        new Split (rgbArr)
  
      case 'grayTo__                =>
        // The threshold and the target color come from a second dialog shown only for this mode.
        input (grayToThr, grayToR, grayToG, grayToB)
        new GrayTo (grayToThr(), grayToR(), grayToG(), grayToB())
        
      case 'count                   => Count
      // Hands the same argument string to the band_scatter plugin, which then does its own
      // configuration.
      case 'bandScatter__           => new ProcPlg (band_scatter.Ijp, argStr)

      case 'merge__                 => new ProcFun (merge)

      //others
      case 'RGB2gray                =>
        // Checked here because this mode's weights apply only to RGB input.
        assert (ImgC.is (imp), "RGB image is required")
        new Rgb2Gray (weightR(), weightG(), weightB())

      // Each range mode asks for numZ through getRangeNumZ and pairs it with the channel-range
      // object named by the mode.
      case 'rangeHofHSV__           => new RangeCh (RangeHofHsv, getRangeNumZ)
      case 'rangeSofHSV__           => new RangeCh (RangeSofHsv, getRangeNumZ)
      case 'rangeVofHSV__           => new RangeCh (RangeVofHsv, getRangeNumZ)
      case 'rangeHofHSL__           => new RangeCh (RangeHofHsl, getRangeNumZ)
      case 'rangeSofHSL__           => new RangeCh (RangeSofHsl, getRangeNumZ)
      case 'rangeLofHSL__           => new RangeCh (RangeLofHsl, getRangeNumZ)
      case 'rangeLofLAB__           => new RangeCh (RangeLofLab, getRangeNumZ)
      case 'rangeAofLAB__           => new RangeCh (RangeAofLab, getRangeNumZ)
      case 'rangeBofLAB__           => new RangeCh (RangeBofLab, getRangeNumZ)
      
      case 'expandCh                => Expander
      case 'unexpandCh              => Unexpander

      case 'colorCircle__           =>
        // The circle settings get their own dialog; overwrite is included again so it can be
        // changed here.
        input (angleFrom, angleTo, radiusImg, radiusFrom, radiusTo, lut, reverse, colorFrom, overwrite)
        
        // The chosen radius image, if getImpOpt yields one, is turned into a stack; otherwise the
        // option stays empty.
        val istRadiusOpt = winListRadiusImg.getImpOpt (radiusImg().idx).map (UtilImg.imp2ist)
        // The dialog's doubles are narrowed to Float, the type ColorCircle takes.
        val a0 = angleFrom ().toFloat
        val a1 = angleTo   ().toFloat
        val r0 = radiusFrom().toFloat
        val r1 = radiusTo  ().toFloat
        val c0 = colorFrom ().toFloat

        // The three cases match the three symbols offered by lut, and the mixed-in trait picks the
        // color table.
        lut.getSym match {
          case 'HSVp => new ColorCircle (a0, a1, istRadiusOpt, r0, r1, reverse(), c0) with Hsvp
          case 'HSV  => new ColorCircle (a0, a1, istRadiusOpt, r0, r1, reverse(), c0) with Hsv
          case 'HSL  => new ColorCircle (a0, a1, istRadiusOpt, r0, r1, reverse(), c0) with Hsl
        }

      case 'colorCircleDemo__       =>
        input (freq, overwrite)
        new ColorCircleDemo (freq())
        
      case 'colorCirclePolarDemo    =>
        ColorCirclePolarDemo
        
      case 'convFromRgbByStk__      =>
        // The RGB table stack is chosen with a file dialog opened for reading when this mode is
        // picked, and its result goes straight to the constructor.
        new ConvFromRgbByStk (UtilImg.openAsIstOrRaise (
          UtilFile.selectByDialog ("input RGB table stk", "r")
        ))

      //colorSpace
      case 'RGB2HSV                 => rgb2any ('HSV               , Array ("hue" , "sat" , "val"  ))
      case 'RGB2HSL                 => rgb2any ('HSL               , Array ("hue" , "sat" , "light"))
      case 'RGB2III                 => rgb2any ('I1I2I3            , Array ("I1"  , "I2"  , "I3"   ))
      case 'RGB2CIELAB              => rgb2any ('CIELAB            , Array ("L*"  , "a*"  , "b*"   ))
      // Each conversion passes a color-space symbol and three band names; the names label the
      // output bands in order.
      case 'RGB2CIELAB2_speedy      => rgb2any ('CIELAB2_speedy    , Array ("L*2" , "a*2" , "b*2"  ))
      case 'RGB2CIELAB3_speedyByte  => rgb2any ('CIELAB3_speedyByte, Array ("L*3B", "a*3B", "b*3B" ))
      case 'RGB2CIELAB4_ijEachPix   => rgb2any ('CIELAB4_ijEachPix , Array ("L*4" , "a*4" , "b*4"  ))
      case 'RGB2CIEXYZ              => rgb2any ('CIEXYZ            , Array ("X"   , "Y"   , "Z"    ))
      case 'RGB2YCbCr               => rgb2any ('YCbCr             , Array ("Y"   , "Cb"  , "Cr"   ))
      case 'RGB2YPbPr               => rgb2any ('YPbPr             , Array ("Y"   , "Pb"  , "Pr"   ))
      case 'RGB2YIQ                 => rgb2any ('YIQ               , Array ("Y"   , "I"   , "Q"    ))
      case 'RGB2Ec090520            => rgb2any ('EC090520          , Array ("C1"  , "C2"  , "C3"   ))
      case 'RGB2RGB                 => rgb2any ('RGB               , Array ("R"   , "G"   , "B"    ))
        
      case 'and0xFFFFFF             => And0xFFFFFF
      
      case 'rgbLimitMaxFilter__     =>
        // Like sort below, this uses LpxExc's assert to require RGB input before asking for the
        // target color and ranges.
        LpxExc assert (ImgC.is (imp), "RGB image required")
        input (redValue, greenValue, blueValue, redRange, greenRange, blueRange)
        // The red, green and blue values and ranges are passed in the same order as they are asked
        // in the dialog.
        new RgbLimitMaxFilter (redValue(), greenValue(), blueValue(), redRange(), greenRange(), blueRange())
        
      case 'sort__                  =>
        LpxExc assert (ImgC.is (imp), "RGB image required")
        // Grid counts and the two iteration counts are asked together with overwrite, then passed
        // to Sort in that order.
        input (sortModeNumX, sortModeNumY, sortModeIter1, sortModeIter2, overwrite)
        new Sort (sortModeNumX(), sortModeNumY(), sortModeIter1(), sortModeIter2())
    }
  }
  //--------------------------------------------------------------------------
  private def getRangeNumZ () = {input (rangeNumZ, overwrite); rangeNumZ()}
  //--------------------------------------------------------------------------
  private def merge () {
    // Both choices are filled from the same list of all windows, so imgA and imgB may name the
    // same image.
    val winList = WinList.all
    imgA.resetChoice (winList)
    imgB.resetChoice (winList)
    input (mergeMode, imgA, imgB, dstName)
    // overlayRgb is the only mode offered, so the match has a single case.
    mergeMode.getSym match {
      case 'overlayRgb =>
        // Both windows are converted to stacks, overlaid, and shown under the name typed in
        // dstName.
        UtilImg.show (Merge.overlayRgb (
          UtilImg.imp2ist (winList.getImp (imgA().idx)),
          UtilImg.imp2ist (winList.getImp (imgB().idx))
        ), dstName())
    }
  }
}
