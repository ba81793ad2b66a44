/*
 * Trains a classification decision forest from an annotation file and writes it to disk. main
 * parses the feature, forest and training parameters, optionally oversamples the images so every
 * label has equal count, then passes everything to proc. proc draws training sets from an
 * ArffMaker over the sorted label set, either building all trees from one set or one tree per
 * freshly drawn set merged with combine. If winAcc is positive, the forest is converted to
 * histogram leaves and fed winAcc further sets.
 */
package lpx.ijp.lib.img_recog

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.supl.DecForest
import lpx.ijp.lib.supl.DecForestAccumulateHistLeaf
import lpx.ijp.lib.supl.DecForestBuilder
import lpx.ijp.lib.supl.DecForestCommon
import lpx.ijp.lib.supl.DecForestConvToHistLeaf
import lpx.ijp.lib.supl.DecForestForClassification
import lpx.ijp.plg.ann_files.AnnLabel
import lpx.ijp.plg.ann_files.ImgFile
import lpx.ijp.plg.ann_files.ImgFileSeq

object Train extends Util.AppBase {
	def proc(
	  ft:Feature, bld:DecForestBuilder,
	  useBs:Boolean, nTrees:Int, nAttr:Int, maxInLeaf:Int,
	  eachTreeConstruct:Boolean, winConstruct:Int,
	  eachTreeAcc:Boolean, winAcc:Int,
	  trainAnn:Array[ImgFile]
	):DecForestForClassification = {
		// Sorting fixes the label order handed to ArffMaker, whatever order getLabelSet returns.
		val labels = ImgFileSeq.getLabelSet( trainAnn ).toArray.sorted
		
		val arffMaker = new ArffMaker( labels, ft, trainAnn, Some( s => print(s) ) )
		
		// verbose is set in each branch because bld is shared and the per-tree branch turns it
		// off.
		val forest = if( !eachTreeConstruct ) {
			println
			bld.verbose = true
			
			bld.build( arffMaker proc winConstruct, useBs, nTrees, nAttr, maxInLeaf )
		} else {
			// build one tree per freshly sampled training set, then combine them
			val fs:Array[DecForest] = (0 until nTrees) map {i =>
				print( "\r%s/%s".format(i+1,nTrees) )
				val arff = arffMaker proc winConstruct
				bld.verbose = false
				
				( bld.build( arff, useBs, 1, nAttr, maxInLeaf ) : @unchecked ) match {
					case f:DecForestForClassification => f
					case _ => throw new IllegalArgumentException("unsupported forest type")
				}
			} toArray
			
			// reduceLeft throws on an empty array, so this branch needs nTrees of at least 1.
			fs reduceLeft ( _ combine _ )
		}
		
		( forest : @unchecked ) match {
			case forest:DecForestForClassification => {
				// A winAcc of 0 or less skips histogram accumulation and returns the forest
				// unchanged.
				if( winAcc>0 ) {
					val forestHist = DecForestConvToHistLeaf(forest)
					
					if( !eachTreeAcc ) {
						(0 until winAcc) foreach {i =>
							print( "\r%s/%s".format(i+1,winAcc) )
							// The call's result is discarded, so forestHist itself carries the
							// counts from each new one-window-per-image set.
							DecForestAccumulateHistLeaf( forestHist, arffMaker.proc(1) )
						}
					} else {
						throw new IllegalArgumentException("not implemented yet")
					}
					
					forestHist
				} else {
					forest
				}
			}
			case _ => throw new IllegalArgumentException("unsupported forest type")
		}
	}
	
	// oversamples every label up to the size of the most populated one
	private def equalizePop( pop:Array[ImgFile] ):Array[ImgFile] = {	
		// With exactly one annotation per image, each image is counted under at most one label.
		pop foreach {img =>
			require( img.numAnn==1, "img.numAnn != 1: " + img.getSaveStr )
		}
		
		val label2pop = {
			Util.accMap {(dic:scala.collection.mutable.HashMap[Int,Array[ImgFile]]) =>
				pop foreach {img =>
					img foreach {
						_ match {
							case ann:AnnLabel => {
								val l = ann.label
								dic(l) = (dic.getOrElseUpdate(l,scala.Array.empty)) ++ Array(img)
							}
							case _ =>
						}
					}
				}
			} toMap
		}
		
		// Example: labels with 10 and 4 images give maxSize 10, so the second gains 6 random
		// copies and the result has 20 entries; empty input makes max throw.
		val maxSize = label2pop.values map ( _.length ) max;
		
		Util.accArr {(acc:scala.collection.mutable.ArrayBuffer[ImgFile]) =>
			val rnd = RngBase()
			
			acc ++= pop
			// Copies are drawn with replacement from the label's own images and appended after the
			// full original list.
			for( (k,v) <- label2pop ) {
				(0 until maxSize-v.length) foreach {i =>
					acc += rnd pickOne v
				}
			}
		}
	}
	
	override def main( args:Array[String] ) = {
		if( args.length!=5 ) {
			usage(
				""  + "<feature> <forestParm> <trainParm> <train.ann> <dst.forest>\n" +
				"feature: %s\n".format( (Feature.strs) mkString " " ) +
				"forestParm: %s\n".format( DecForestCommon.arg ) +
				"trainParm: <t|f: eachTree> <win/img Construct> <t|f: eachTree> <win/img HistAcc> <t|f: equalPop>"
			)
		}
		
		val ft = Feature fromStr args(0)
		
		val (bld,useBs,nTrees,nAttr_,maxInLeaf_) = DecForestCommon parseArg args(1)
		// A non-positive nAttr becomes round(sqrt(numDim)), so 100 dimensions give nAttr 10.
		val nAttr = if( nAttr_ <=0.0 ) math.sqrt( ft.numDim.asInstanceOf[Float] ).round.asInstanceOf[Int] else nAttr_.round.asInstanceOf[Int]
		val maxInLeaf = maxInLeaf_.round.asInstanceOf[Int]
		
		require( nAttr>0, "nAttr must be > 0" )
		require( maxInLeaf>0, "maxInLeaf must be > 0" )
		
		val (eachTreeConstruct,winConstruct,eachTreeAcc,winAcc,isEqualPop) = {
			// trainParm is one argument holding five space-separated fields, such as "t 5 f 0 t".
			val flds = args(2) split " +"
			
			require( flds.length==5, "invalid trainParm" )
			
			( Util.chrToBool(flds(0)), flds(1).toInt, Util.chrToBool(flds(2)), flds(3).toInt, Util.chrToBool(flds(4)) )
		}
		
		val trainAnn = if( isEqualPop ) equalizePop( ImgFileSeq loadAnnFile args(3) ) else ImgFileSeq loadAnnFile args(3)
		
		val forest = proc( ft, bld, useBs, nTrees, nAttr, maxInLeaf, eachTreeConstruct, winConstruct, eachTreeAcc, winAcc, trainAnn )
		
		UtilFile.withWriter( args(4), false ) { forest saveTo _ }
	}
}
