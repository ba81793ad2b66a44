/*
 * Builds one band-scatter analysis object for an RGB image, chosen by the scatterMode argument.
 * The modes cover scatter plots, maps, preprocessing, scatter filtering, rotation and diameter
 * tests, stochastic scores and dot scores. config first lists the open windows that can serve as a
 * mask, then presets bandX/bandY from which colour channels are empty. It then shows the main
 * dialog and matches on the mode; several branches open a second dialog for their own fields. Each
 * arg field is declared once on the object and read by config, so a mode's parameters are whatever
 * the dialogs left in them.
 */
package lpx.ijp.plg.band_scatter

import collection.mutable.ArrayBuffer
import ij.ImageStack
import ij.process.ImageProcessor
import lpx.ijp.lib.{LpxPlugIn, LpxGenericDialog, ImgC, Img8, Util, UtilRoi, UtilImg, WinList}
import lpx.ijp.lib.rng.RngBase

object Ijp extends LpxPlugIn {
  /**
   * The order of this Seq is the order of the mode choices, and the match in config has one case
   * for each symbol.
   */
  private val mode = arg("scatterMode", Seq(
    'scatter, 'scatterToMap, 'preprocess__, 'filterScatter__, 'multiRot, 'diamVsCorr, 'correlation, 'stochastic__, 'forDots__
  ))
  
  private val sep1 = arg("-- scatter/scatterToMap-thrByEqAreaLine/multiRot/stochastic/forDots --")
  /**
   * bandIdx maps a symbol to its position here, so red, green, blue and all become 0, 1, 2 and 3.
   * Every setIdx(3) in this object relies on 'all being the fourth entry.
   */
  private val bandSymbols = Seq('red, 'green, 'blue, 'all)
  private val bandX = arg("bandX", bandSymbols)
  private val bandY = arg("bandY", bandSymbols)
  // Defaults are red for X and green for Y; setDefaultInputParams may replace them before the
  // dialog appears.
  bandX.setIdx(0)
  bandY.setIdx(1)
  
  private val sep2 = arg("-- scatter --")
  private val measureUnit = arg("measureUnit", Seq('curRoiForStk, 'curRoiForSlice, 'slice, 'roiMgr, 'useMask))
  private val andCorrelation = arg("andCorrelation", true)
  private val sep3 = arg("-- scatterToMap --")
  private val mapName = arg("mapName", Seq('overlapWoBg, 'eqAreaLine, 'thrByEqAreaLine, 'overlap, 'subtYfromX))
  /**
   * Starts with no choices; the thrByEqAreaLine branch fills it from the open colour images just
   * before asking for it.
   */
  private val colorImg = arg("colorImg", LpxGenericDialog.Choice.empty)
  private val step = arg("step", 10)
  private val sep4 = arg("-- multiRot/diamVsCorr --")
  private val diameter = arg("diameter", 32)
  /**
   * One field serves both modes and is passed unchanged to MultiRot and DiamVsCorr, as its label
   * says.
   */
  private val delta = arg("delta(degree:multiRoi diameter:diamVsCorr)", 5.0)
  private val nRegion = arg("nRegion", 100)
  /**
   * Choices are reset in config, so that index 0 is the current ROI, index 1 is no mask and later
   * indices are windows.
   */
  private val mask = arg("mask", LpxGenericDialog.Choice.empty)
  private val dispLinePlot = arg("dispLinePlot", false)
  private val debug = arg("debug", false)

  private val preprocessMode = arg("scatterPreprocessMode", Seq('bandPass, 'bandPassAndPeak, 'prob, 'postDraw))
  private val sepA1 = arg("-- bandPass --")
  private val bandPassHi = arg("bandPassHi", 1.0)
  private val bandPassLo = arg("bandPassLo", 5.0)
  private val discardMinus = arg("discardMinus", true)
  private val scale = arg("scale", false)
  private val sepA2 = arg("-- prob --")
  private val probMode = arg("probMode", Seq('and, 'or))
  private val probModel = arg("probModel", Seq('inclusive, 'independent))
  private val probUseR = arg("probUseR", true)
  private val probUseG = arg("probUseG", true)
  private val probUseB = arg("probUseB", false)
  private val sepA3 = arg("-- postDraw --")
  private val postDrawMode = arg("postDrawMode", Seq('thr, 'numDots))
  private val red = arg("red", -1)
  private val green = arg("green", -1)
  private val blue = arg("blue", -1)

  private val filterScatterMode = arg("filterScatterMode", Seq('remove))
  private val sepB1 = arg("-- remove --")
  private val removeBand = arg("band", Seq('x, 'y, 'xAddY, 'xAndY))
  private val removeTarget = arg("target", Seq('dark, 'bright))
  private val removeUnit = arg("unit", Seq('ratio, 'number, 'intensity))
  private val removeNum = arg("num", 0.5)

  private val modeStochastic = arg("modeStochastic", Seq('calc, 'showControl))
  private val numControl = arg("numControl", 100)
  private val sep1stochastic = arg("-- calc --")
  private val score = arg("score", Seq('correlation, 'deltaAbs))
  private val sep2stochastic = arg("-- showControl --")
  private val combineToRgb = arg("combineToRgb", true)

  private val modeDots = arg("modeDots", Seq('calc, 'shuffle))
  private val isBinary = arg("isBinary", true)
  private val iterShuffle = arg("iterShuffle", 100)
  private val sep1dots = arg("-- calc --")
  private val scoreDots = arg("score", Seq('distXToY, 'distYToX, 'distMean, 'distXToYModified, 'distYToXModified, 'distModifiedMean, 'nearXToY, 'nearYToX, 'nearMean, 'medianDistXToY, 'medianDistYToX, 'medianDistMean, 'balanceX, 'balanceY, 'balanceMean))
  private val minDist = arg("minDist", 2.0)
  private val sep2dots = arg("-- score=near* --")
  private val nearDist = arg("nearDist", 3.0)

	def config(argStr: String) = runWithRgb{ imp =>
	  // addTitleToHead puts each title in front, so adding "*none*" and then "*curRoi*" gives the
	  // order *curRoi*, *none*, then the windows. getMask depends on exactly this order.
	  val winList = WinList.getSameXy_z1(imp).addTitleToHead("*none*").addTitleToHead("*curRoi*")
	  mask.resetChoice(winList)
	  
	  // Must run before input so that the dialog shows the preset bands.
	  setDefaultInputParams(imp.getStack)
	  
	  // The main dialog; sep0 and overwrite are not declared in this object.
	  input( // {{{
      mode, sep1, bandX, bandY, 
      sep2, measureUnit, andCorrelation, 
      sep3, mapName,
      sep4, diameter, delta, nRegion, mask, 
      sep0, dispLinePlot, debug, overwrite
    )
    // }}}
    
    def assertForScatter = { // {{{
      // Used by the modes that work on an existing scatter image rather than on the source RGB
      // image.
      assert(Common.isScatterImage(imp.getStack), "not scatter image")
    }
    // }}}
    def assertForBandSel = { // {{{
      // Makes 'all apply to both axes when either one is 'all, so afterwards both are 'all or
      // neither is. For example, X=red and Y=all become all/all, while X=red and Y=red fail the
      // assertion below.
      if(bandX.getSym != 'all && bandY.getSym == 'all) {
        bandX.setIdx(3)
        bandY.setIdx(3)
      }
    	else if(bandX.getSym == 'all){
    	  bandX.setIdx(3)
        bandY.setIdx(3)
    	}
      assert(bandX.getSym == 'all || bandX.getSym != bandY.getSym, "bandX must not equal to bandY")
      assert(ImgC.is(imp), "8*3 bits RGB image required")
    }
    // }}}
    def getMask: ImageProcessor = mask.apply.idx match { // {{{
    	case 0 => UtilRoi.getMaskIp(imp)
    	case 1 => Img8.mkRet(imp){ _.add(255) }
    	case idx => UtilImg.imp2ip(winList.getImp(idx))
		}
    // }}}
    def bandIdx(sym: Symbol) = bandSymbols.indexOf(sym)
    
    // The value of the matching branch is the object that config returns.
    mode.getSym match {
      case 'scatter =>
        assertForBandSel
        // Only 'scatter passes bandIdx values that may be 3 (all) together with a measurement unit
        // and the mask.
        new BandScatter(bandIdx(bandX.getSym), bandIdx(bandY.getSym), measureUnit.getSym, imp, getMask, andCorrelation.apply, imp.getTitle, dispLinePlot.apply)
      
      case 'scatterToMap =>
        assertForScatter
        
        // Four map types are parameterless objects; thrByEqAreaLine needs a colour image and a
        // step, so it asks for them.
        mapName.getSym match {
          case 'overlap     => ScatterToMapOverlap
          case 'overlapWoBg => ScatterToMapOverlapWoBg
          case 'eqAreaLine  => ScatterToMapEqAreaLine
          case 'subtYfromX  => ScatterToMapSubtYFromX
          case 'thrByEqAreaLine =>
	          // Only the case where both bands are 'all is rejected here, because assertForBandSel
	          // does not run in this branch.
	          assert(!(bandX.getSym == 'all && bandY.getSym == 'all), "band* must not be 'all")
            // This local list shadows the mask list, so colorImg's index refers to colour images
            // only.
            val winList = WinList.getType(ImgC)
            assert(winList.nonEmpty, "color image not found")
	          colorImg.resetChoice(winList)
	          
	          // A second dialog, shown only for this map type.
	          input(colorImg, step, sep0, overwrite)
	          
	          val ip = UtilImg.imp2ip(winList.getImp(colorImg.apply.idx))
	          new ThrByEqAreaLine(ip, bandIdx(bandX.getSym), bandIdx(bandY.getSym), step.apply)
        }

      // No band or scatter checks apply; the preprocess dialog opens straight away.
      case 'preprocess__ =>
        input(
          preprocessMode, sepA1, bandPassHi, bandPassLo, discardMinus, scale, sepA2, probMode, probModel, probUseR, probUseG, probUseB, sepA3, postDrawMode, red, green, blue,
          sep0, overwrite
        )
        
        preprocessMode.getSym match {
          case 'bandPass => new PreprocessBandPass(bandPassHi.apply, bandPassLo.apply, discardMinus.apply, scale.apply) 
          case 'bandPassAndPeak =>
            // The peak step wraps a band-pass instance built from the same four parameters as the
            // plain 'bandPass case.
            new PreprocessBandPassAndPeak(new PreprocessBandPass(bandPassHi.apply, bandPassLo.apply, discardMinus.apply, scale.apply), debug.apply)
          case 'prob     => new PreprocessProb(probMode.getSym, probModel.getSym, probUseR.apply, probUseG.apply, probUseB.apply)
          case 'postDraw => new PreprosessPostDraw(postDrawMode.getSym, red.apply, green.apply, blue.apply)
        }
      
      case 'filterScatter__ =>
        import FilterScatterRemove._
        
        // The dialog runs before assertForScatter, so a non-scatter image is rejected only after
        // the user has entered the parameters.
        input(filterScatterMode, sepB1, removeBand, removeTarget, removeUnit, removeNum, sep0, overwrite)
        
        assertForScatter
        
        // The three nested matches choose one of 24 classes (4 bands × 2 targets × 3 units), each
        // imported from FilterScatterRemove and given removeNum.
        filterScatterMode.getSym match {
          case 'remove => // {{{
            removeBand.getSym match {
              case 'x =>
                removeTarget.getSym match {
                  case 'dark =>
                    removeUnit.getSym match {
                      case 'ratio     => new RatioDarkX(removeNum.apply)
                      case 'number    => new NumberDarkX(removeNum.apply)
                      case 'intensity => new IntensityDarkX(removeNum.apply)
                    }
                  case 'bright =>
                    removeUnit.getSym match {
                      case 'ratio     => new RatioBrightX(removeNum.apply)
                      case 'number    => new NumberBrightX(removeNum.apply)
                      case 'intensity => new IntensityBrightX(removeNum.apply)
                    }
                }
              case 'y =>
                removeTarget.getSym match {
                  case 'dark =>
                    removeUnit.getSym match {
                      case 'ratio     => new RatioDarkY(removeNum.apply)
                      case 'number    => new NumberDarkY(removeNum.apply)
                      case 'intensity => new IntensityDarkY(removeNum.apply)
                    }
                  case 'bright =>
                    removeUnit.getSym match {
                      case 'ratio     => new RatioBrightY(removeNum.apply)
                      case 'number    => new NumberBrightY(removeNum.apply)
                      case 'intensity => new IntensityBrightY(removeNum.apply)
                    }
                }
              case 'xAddY =>
                removeTarget.getSym match {
                  case 'dark =>
                    removeUnit.getSym match {
                      case 'ratio     => new RatioDarkXAddY(removeNum.apply)
                      case 'number    => new NumberDarkXAddY(removeNum.apply)
                      case 'intensity => new IntensityDarkXAddY(removeNum.apply)
                    }
                  case 'bright =>
                    removeUnit.getSym match {
                      case 'ratio     => new RatioBrightXAddY(removeNum.apply)
                      case 'number    => new NumberBrightXAddY(removeNum.apply)
                      case 'intensity => new IntensityBrightXAddY(removeNum.apply)
                    }
                }
              case 'xAndY =>
                removeTarget.getSym match {
                  case 'dark =>
                    removeUnit.getSym match {
                      case 'ratio     => new RatioDarkXAndY(removeNum.apply)
                      case 'number    => new NumberDarkXAndY(removeNum.apply)
                      case 'intensity => new IntensityDarkXAndY(removeNum.apply)
                    }
                  case 'bright =>
                    removeUnit.getSym match {
                      case 'ratio     => new RatioBrightXAndY(removeNum.apply)
                      case 'number    => new NumberBrightXAndY(removeNum.apply)
                      case 'intensity => new IntensityBrightXAndY(removeNum.apply)
                    }
                }
            }
          // }}}
        }
      
      case 'multiRot =>
        assertForBandSel
        // After assertForBandSel, a concrete X implies a concrete Y, so both indices passed on lie
        // in 0–2.
        assert(bandX.getSym != 'all, "band* must not be set to all in multiRot mode")
        new MultiRot(bandIdx(bandX.getSym), bandIdx(bandY.getSym), imp.getTitle, diameter.apply, delta.apply, nRegion.apply, imp.getProcessor, getMask, dispLinePlot.apply, debug.apply)
      
      case 'diamVsCorr =>
        assertForBandSel
        // Uses the same checks and constructor arguments as multiRot; only the class differs.
        assert(bandX.getSym != 'all, "band* must not be set to all in diamVsCorr mode")
        new DiamVsCorr(bandIdx(bandX.getSym), bandIdx(bandY.getSym), imp.getTitle, diameter.apply, delta.apply, nRegion.apply, imp.getProcessor, getMask, dispLinePlot.apply, debug.apply)
      
      case 'correlation =>
        assertForScatter
        // Needs no band choice; it reads the scatter image itself.
        new CorrelationDrawer(imp.getTitle, dispLinePlot.apply)

      case 'stochastic__ =>
        assertForBandSel
        assert(bandX.getSym != 'all, "band* must not be set to ALL in stochastic mode")
        
        // The stochastic dialog opens after the band checks have passed.
        input(modeStochastic, numControl, sep1stochastic, score, sep2stochastic, combineToRgb)
        
        modeStochastic.getSym match {
          case 'calc        => 
            // Both scorers are singleton objects with no parameters.
            val base = score.getSym match {
              case 'correlation => StochasticScorerCorrelation
              case 'deltaAbs => StochasticScorerDeltaAbs
            }
            new StochasticCalc(bandIdx(bandX.getSym), bandIdx(bandY.getSym), numControl.apply, base)
          case 'showControl => new StochasticMakeControl(bandIdx(bandX.getSym), bandIdx(bandY.getSym), numControl.apply, combineToRgb.apply)
        }
        
      case 'forDots__ =>
        assertForBandSel
        assert(bandX.getSym != 'all, "band* must not be set to ALL in forDots mode")
        
        // nearDist is used only by the near* scores and minDist by the dist, median and balance
        // scores.
        input(modeDots, isBinary, iterShuffle, sep1dots, scoreDots, sep2dots, nearDist, minDist)
        
        modeDots.getSym match {
          case 'calc =>
            // The Modified scores take no parameter. Each balance score gets its own new RngBase
            // and the flag true.
            val base = scoreDots.getSym match {
              case 'distXToY         => new ForDotsScorerDistXToY(minDist.apply)
              case 'distYToX         => new ForDotsScorerDistYToX(minDist.apply)
              case 'distMean         => new ForDotsScorerDistMean(minDist.apply)
              case 'distXToYModified => ForDotsScorerDistXToYModified
              case 'distYToXModified => ForDotsScorerDistYToXModified
              case 'distModifiedMean => ForDotsScorerDistModifiedMean
              case 'nearXToY         => new ForDotsScorerNearXToY(nearDist.apply)
              case 'nearYToX         => new ForDotsScorerNearYToX(nearDist.apply)
              case 'nearMean         => new ForDotsScorerNearMean(nearDist.apply)
              case 'medianDistXToY   => new ForDotsScorerMedianDistXToY(minDist.apply)
              case 'medianDistYToX   => new ForDotsScorerMedianDistYToX(minDist.apply)
              case 'medianDistMean   => new ForDotsScorerMedianDistMean(minDist.apply)
              case 'balanceX         => new ForDotsScorerBalanceX(minDist.apply, true, RngBase())
              case 'balanceY         => new ForDotsScorerBalanceY(minDist.apply, true, RngBase())
              case 'balanceMean      => new ForDotsScorerBalanceMean(minDist.apply, true, RngBase())
            }
            new ForDotsCalc(bandIdx(bandX.getSym), bandIdx(bandY.getSym), isBinary.apply, iterShuffle.apply, base)
          // Shuffle uses only the bands, isBinary and iterShuffle; the score fields are ignored.
          case 'shuffle => new ForDotsShuffle(
            bandIdx(bandX.getSym), bandIdx(bandY.getSym),
            isBinary.apply, iterShuffle.apply
          )
        }
    }
	}
  
  // For an RGB stack, splits every slice into channels and tests whether each channel is zero on
  // all slices. When exactly one channel is empty, it points X and Y at the other two, for example
  // red empty gives X=green and Y=blue. When no channel, two channels or all three are empty, or
  // the stack is not RGB, the indices stay as they are.
  private[this] def setDefaultInputParams(ist: ImageStack) { // {{{
    if(ImgC.is(ist)){
  		val ips = UtilImg.ist2ips(ist)
  		// Taken from the first slice and used for every slice, since all slices of a stack share
  		// one size.
  		val nPix = ips.head.getPixelCount
  		
  		type T = ArrayBuffer[ImageProcessor]
  		// The three buffers filled inside the closure come back as ipsR, ipsG and ipsB, each
  		// holding one channel processor per slice in stack order.
  		val (ipsR, ipsG, ipsB) = Util.accArr{ (rBuf: T, gBuf: T, bBuf: T) =>
  		  ips.foreach{ ip =>
  			  val (ipR, ipG, ipB) = ImgC.split(ip)
  			  rBuf += ipR
  			  gBuf += ipG
  			  bBuf += ipB
  		  }
  		}
  		
  		// forall stops at the first non-zero pixel, so a channel with content is rejected quickly.
  		val isEmptyRed = ipsR.forall{ ip =>
  			(0 until nPix).forall{ i =>
  				ip.get(i) == 0
  			}
  		}
  		val isEmptyGreen = ipsG.forall{ ip =>
  			(0 until nPix).forall{ i =>
  				ip.get(i) == 0
  			}
  		}
  		val isEmptyBlue = ipsB.forall{ ip =>
  			(0 until nPix).forall{ i =>
  				ip.get(i) == 0
  			}
  		}
  		
  		// Counting the true flags keeps the preset to the case with exactly one empty channel,
  		// where the remaining pair is unambiguous.
  		if(Seq(isEmptyRed, isEmptyGreen, isEmptyBlue).count(x => x) == 1){
  		  if(isEmptyRed){
  		    bandX.setIdx(1)
  		    bandY.setIdx(2)
  		  }
  		  else if(isEmptyGreen){
  		    bandX.setIdx(0)
  		    bandY.setIdx(2)
  		  }
  		  else{
  		    bandX.setIdx(0)
  		    bandY.setIdx(1)
  		  }
  		}
    }
  }
  // }}}
}
