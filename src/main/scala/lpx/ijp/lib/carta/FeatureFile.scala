/*
 * Holds an immutable list of ROI records, each with an id, a location, an annotation and a float
 * feature vector, and derives per-dimension normalization, image views and Arff datasets from that
 * list. Every update method builds its result with updateByAccArr or a map over rois and wraps it
 * in a new FeatureFile, so the construction checks (equal vector length, unique ids) run again on
 * each result. The companion object reads the CSV form that toStrings writes. It skips blank and
 * '#' lines and takes the vector from field 10 onward.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib._;
import lpx.ijp.lib.Util._;
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.Attr
import lpx.ijp.lib.supl.AttrNominal
import lpx.ijp.lib.supl.AttrNumeric
import UtilImg._;
import UtilRoiMgr._
import ij.process.ImageProcessor
import ij.gui.Roi;

/** list of ROIs with their feature vectors.
  * 
  * the member is not updated after instantiation;
  * the update methods return a new object.
  */
final class FeatureFile(
    val rois:Array[FeatureFileRoi]
)extends Seq[FeatureFileRoi]{

  def apply(i:Int) = rois(i);
  def length = rois.length;
  def iterator = rois.iterator;
  
  val numRois = rois.length;
  
  /**
   * The length of the first ROI's vector sets the dimension, and any other length fails the
   * require and reports its index. An empty file has dimension 0.
   */
  val numVectorDim = if( numRois == 0 ){
    0 
  } else {
    // all rois shall have same dimension.
    val size0 = rois(0).vector.length 
    rois.zipWithIndex.foreach{ t => 
      val (roi,i) = t;
      require(size0 == roi.vector.length, "dim mismatch idx0:%s idx%s:%s".format(
        size0, i, roi.vector.length )
      );
    }
    size0;
  };

  val anns = rois.map(_.ann);
  
  val vectors = rois.map(_.vector);
  
  /**
   * Building this map fails construction on a duplicate id, so every instance has unique ids.
   */
  val id2roi = accMap[Int, FeatureFileRoi]{ a =>
    rois.foreach{ r =>
      require( !a.contains(r.id), "conflicted id : " + r.id );
      a(r.id) = r;
    }
  }.toMap
  
  def id2vector(id:Int) = {
    id2roi(id).vector;
  }
  
  /** minMax of vectors for each dimension */
  private lazy val vectorsMinMax = {
    // Both extremes start from the first ROI's value, which is why the else-if cannot miss a case.
    // The loop never runs when there are no ROIs, because numVectorDim is then 0.
    val arrMin,arrMax = Array.ofDim[Float](numVectorDim);
    //
    (0 until numVectorDim).foreach{ idxDim =>
      var min = vectors(0)(idxDim);
      var max = vectors(0)(idxDim);
      //
      (1 until numRois).foreach{ idxPts =>
        val v = vectors(idxPts)(idxDim);
    	if(v<min){
          min = v;
        }else if(v>max){
          max = v;
        }
      }
      arrMin(idxDim) = min;
      arrMax(idxDim) = max;
    }
    (arrMin,arrMax)
  }

  /** normalized vectors. where min:0 max:1. */
  lazy val normalizedVectors = {
    val normVectors = Array.ofDim[Float](numRois,numVectorDim);
    //
    val (arrMin,arrMax) = vectorsMinMax;
    //
    (0 until numVectorDim).foreach{ idxDim =>
      val min = arrMin(idxDim);
      val diff = arrMax(idxDim) - min;
      // A constant dimension gets factor 0, so all its values become 0 and no division by zero
      // occurs. For example, with min 2 and max 6, a value of 5 becomes (5-2)*0.25 = 0.75.
      val fact = if(diff==0.0f){ 0.0f }else{ 1.0f/diff };
      (0 until numRois).foreach{ idxPts =>
        normVectors(idxPts)(idxDim) = 
          ( vectors(idxPts)(idxDim) - min ) * fact;
      }
    }
    normVectors;
  }

  /**
   * The callback fills a buffer, and the buffer becomes a new FeatureFile, so the dimension and id
   * checks apply to the result.
   */
  private def updateByAccArr( 
    cb:(scala.collection.mutable.ArrayBuffer[FeatureFileRoi])=>Unit 
  ) = new FeatureFile( Util.accArr(cb) );

  /** update roi coordinates according to given ij.Roi objects.
  * length of the array shall correspond with the array obtained by getIjRois().
  */
  def updateCoor( givenRois:Array[Roi] ) = updateByAccArr{ a =>
    // Given ROIs are paired with rois by index, so they must keep the order returned by getIjRois.
    // A ROI with no z takes 0.
    require(givenRois.length==rois.length, "size mismatch @ updateCoor");
    rois.zipWithIndex.foreach{ tpl =>
      val (roi,i) = tpl;
      val r = givenRois(i);
      //
      val x0 = roi2x0(r);
      val y0 = roi2y0(r);
      val width = roi2width(r);
      val height = roi2height(r);
      val z = roi2z(r).getOrElse(0);
      //
      a += roi.updateCoor(x0,y0,z,width,height);
    }
  }
  
  def applyFeaturePattern( fp:FeaturePattern ) = new FeatureFile(
    rois.map( _.applyFeaturePattern(fp) )
  );

  def getIjRois = rois.map( _.getIjRoi );

  /**
   * Header first, then one line per ROI. parseLine skips the header because it starts with '#'.
   */
  def toStrings() = Util.accArr[String]{ a =>
    a += "#CartaFeatureFile_id,stat,x0,y0,z,width,height,ann,coorX,coorY,vectorDim0,vectorDim1,...";
    a ++= rois.map( _.lineInFile );
  }
  
  def saveFile( dst:String ) = {
    UtilFile.lines2file( toStrings, dst);
  }
  
  /**
   * Keeps the order of rois, not of ids, and drops ids that match no ROI.
   */
  def filterByIds( ids:Array[Int] ) = new FeatureFile(
    rois.filter{ r => ids.contains(r.id) }
  );

  /**
   * Width is the number of vectors and height is the length of the first one, so x is the ROI
   * index and y is the dimension. For example, 3 ROIs with 5 dimensions give a 3x5 image.
   */
  private def vectors2ip(vs:Array[Array[Float]]) = 
    ImgF.mkRet(vs.length,vs(0).length){ ip => 
        vs.zipWithIndex.foreach{ t =>
          val (v,x) = t;
          var y=0;
          while(y<v.length){
            ip.setf(x,y,v(y));
            y+=1
          }
        }
      }
  
  /** create ImageProcessor from normalized data */
  def getNormalizedIp = {
    require(numRois >= 1,"not contained ROI");
    require(numVectorDim >= 1,"not contained feature vector");
    vectors2ip(normalizedVectors);
  }
  
  /** create ImageProcessor from original data */
  def getIp = {
    require(numRois >= 1,"not contained ROI");
    require(numVectorDim >= 1,"not contained feature vector");
    vectors2ip(vectors);
  }

  /** get dimension as 1D float array */
  def getSpecifiedDim(dimIdx:Int) = vectors.map( _(dimIdx) ); 

  def vectIdx2RoiId(vectIdx:Int) = rois(vectIdx).id;
  
  /**
   * Ids become consecutive from startId. For example, startId 10 with 3 ROIs gives 10, 11 and 12.
   */
  def renumberRoiId(startId:Int) = updateByAccArr{ a =>
    rois.zipWithIndex.foreach{ t =>
      val (roi,i) = t;
      a += roi.setId(startId + i);
    }
  }
  
  /** concatenate two FeatureFile objects */
  def append( that:FeatureFile ) = updateByAccArr{ a =>
    // All ids are renumbered from 0, with this file's ROIs first, so ids shared by the two inputs
    // cannot trip the duplicate-id check.
    require( this.numVectorDim == that.numVectorDim, "dim mismatch");
    val mergedArr = this.rois ++ that.rois;
    (0 until mergedArr.length).foreach{ i =>
      a += mergedArr(i).setId(i);
    }
  }
  
  /**
   * ROIs are paired by position, not by id.
   */
  def join( that:FeatureFile ) = updateByAccArr{ a =>
    require(this.numRois == that.numRois, "numRois mismatch");
    for(
      (a0,a1) <- this.rois zip that.rois
    ){
      a += a0.joinDim(a1);
    }
  }

  def dropImgInfo() = new FeatureFile( this.rois.map(_.dropImgInfo) );

  /**
   * Reverses vectors2ip by reading pixel (x,y) as dimension y of ROI x. Rows beyond numVectorDim
   * are ignored, so each new vector keeps the current length.
   */
  def resetFromIp(ip:ImageProcessor) = updateByAccArr{ a =>
    require(ImgC.is(ip) == false,
      "RGB image is not supported");
    val (dimX,dimY) = dim(ip);
    require(this.numRois == dimX,
      "numX doesn't match to number of samples");
    require(this.numVectorDim <= dimY,
      "numY too short for feature dimension");
    //
    (0 until this.rois.length ).foreach{ x =>
      val newVector = ( 0 until this.numVectorDim ).map{ y => 
        ip.getf(x,y)
      }.toArray;
      a += this.rois(x).updateVector( newVector ); 
    }
  }
  
  def resetFromArff( arff:Arff ) = updateByAccArr{ a =>
    // The last Arff attribute is taken as the class, so `take nDim` drops it from each instance.
    // rois.head throws on an empty file.
    val nDim = arff.attrsSize - 1;
    val nVct = arff.dataSize;
    require(nDim == this.rois.head.vector.length, 
        "invalid Arff about feature dimenseion." );
    require(nVct == this.numRois,
        "invalid Arff about number of vectors." );
    //
    this.rois.zipWithIndex.foreach{ tpl => 
      val (roi,i) = tpl;
      a += roi.updateVector( arff(i) take nDim );
    }
  }
  
  /**
   * Rows follow group order, then id order within each group, not the ROI order. An id missing
   * from id2roi throws. The class value is the group's index as a float.
   */
  def toArffUsingGrpMgr( grpMgr:GroupMgr ):Arff = {
    val grps = grpMgr.groups;
    val attrs:Array[Attr] = accArr{ a =>
      (0 until this.numVectorDim).foreach{ i =>
        a += new AttrNumeric(i.toString);
      }
      a += new AttrNominal("grps",grps.map( _.title ));
    };
    val valLines = accArr[Array[Float]]{ a =>
      grps.foreach{ g =>
        val gId = Array[Float]( grpMgr.getIdxInAllGroups(g) );
        g.ids.foreach{ id => 
          a += this.id2roi(id).vector ++ gId;
        }
      }
    }
    new Arff("fromFeatureFile",attrs,valLines); 
  }

  def toArffUsingAnnField():Arff = {
    // Labels get indices in order of first appearance. For example, "a","b","a","c" gives a:0,
    // b:1, c:2. invMap turns this back into the nominal value list.
    val annHash = accMap[String,Int]( h => {
      anns.foreach{ a =>
        if(!h.contains(a)){
          h(a) = h.size;
        }
      }
    }).toMap;
    val attrs:Array[Attr] = accArr{ a =>
      (0 until this.numVectorDim).foreach{ i =>
        a += new AttrNumeric(i.toString);
      }
      val idx2ann = invMap(annHash);
      a += new AttrNominal("ann",Array.tabulate(annHash.size)( idx2ann(_) ) );
    };
    // vector info
    val valLines = accArr[Array[Float]]{ a =>
      this.rois.foreach{ r => 
        a += r.vector ++ Array[Float]( annHash(r.ann) );
      }
    }
    //
    new Arff("fromFeatureFile",attrs,valLines); 
  }
  
  /** create Arff from this object.
  * the class field will be filled by "?". it is not known.
  */
  def toArffSingleClass(normalized:Boolean):Arff = {
    val attrs:Array[Attr] = accArr{ a =>
      (0 until numVectorDim).foreach{ i =>
        a += new AttrNumeric(i.toString);
      }
      a += new AttrNominal("class",Array("?"));
    };
    // The class column is 0.0, the index of the single nominal value "?".
    val valLines = if(normalized){
      normalizedVectors.map(_ ++ Array[Float]( 0.0f ) );
    } else {
      vectors.map(_ ++ Array[Float]( 0.0f ) );
    }
    // new Arff object
    new Arff("fromFeatureFile",attrs,valLines);
  }

  /** if exactly same coordinate value of x0,y0,z,width,height are found
   *  in FeatureFile, the ROI will be collected.
   */
  private def ijRoi2ftRoi(roi:Roi) = {
    val x0 = roi2x0(roi);
    val y0 = roi2y0(roi);
    val width = roi2width(roi);
    val height = roi2height(roi);
    // Matching needs all five values to be exactly equal, and the first match wins.
    val z = roi2z( roi ).getOrElse(0);
    rois.find{ r => r.isEqualLoc(x0,y0,width,height,z) };
  }
  
  def ijRois2ftRois( rois:Array[Roi] ) = 
    // Unmatched ROIs are dropped, so the result can be shorter than the input and lose index
    // alignment with it.
    rois.map( r => ijRoi2ftRoi(r) ).collect{ case Some(roi) => roi };
}

/** FeatureFile companion object
 *  
 */
object FeatureFile extends AppBase {
  val empty = new FeatureFile( Array.empty[FeatureFileRoi] );
  //
  private val firstFeatureIdx = 10;  
  //
  def loadFile(ftcsvFilename:String) = 
    // Reads every line of the file, then parses it with parseLines.
    parseLines( UtilFile.file2lines(ftcsvFilename) );
  //
  def loadFileAndSelectByStr(ftcsvFilename:String, selectorStr:String) = {
    // The pattern is built from the loaded file itself, then applied to it.
    val ft = loadFile(ftcsvFilename);
    ft.applyFeaturePattern(
      FeaturePattern.fromFeatureFile(ft).bySelectorStr(selectorStr)
    );
  }
  //
  def parseLines(ftcsvLines:Array[String]) = new FeatureFile(
    ftcsvLines.map( line => parseLine(line) ).collect{ case Some(a) => a }
  );
  //
  private def parseLine(line:String) = {
    val l = line.trim;
    if( l == "" ){
      None;
    } else if( l(0) == '#' ){
      None;
    } else {
      // Fields 8 and 9 are not read. A non-numeric integer field throws NumberFormatException, and
      // infinite or NaN features become 0.
      val flds   = Util.splitByComma(l);
      val id     = flds(0).toInt;
      val stat   = flds(1).toInt;
      val x0     = flds(2).toInt;
      val y0     = flds(3).toInt;
      val z      = flds(4).toInt;
      val width  = flds(5).toInt;
      val height = flds(6).toInt;
      val ann    = flds(7);
      val vector = 
        flds.drop(firstFeatureIdx).map( _.toFloat ).map{ v => 
          if( Util.isInfOrNan(v) ) 0f else v 
        };
      //
      Some( new FeatureFileRoi(
        id,stat,x0,y0,z,width,height,ann,
        vector
      ) );
    }
  }
  
  /** Arff data's instances are sequentially allocated to ROIs.
    * the ID of FeatureFileRoi equals the index in the array of
    * prepared ROIs.
    */
  def createForActiveLearnerFromArffPair( 
    unknownArff:Arff,
    knownArff:Arff
  ) = {
    // Known rows come first with ids 0..k-1 and x0 0, and unknown rows follow with ids from k and
    // x0 1. z is the row's index within its own Arff, and nDim from unknownArff trims both. For
    // example, 3 known and 2 unknown give ids 0-4, with z 0,1,2 then 0,1.
    val ffRois = accArr[FeatureFileRoi]{ acc =>
      val nDim = unknownArff.attrsSize - 1;
      // known Arff goes ahead always.
      (0 until knownArff.length).foreach{ i =>
        acc += new FeatureFileRoi( i, 0,0,0,i,0,0, "", knownArff(i) take nDim );
      }
      // unknown Arff follows.
      (0 until unknownArff.length).foreach{ i =>
        acc += new FeatureFileRoi( knownArff.length + i, 0,1,0,i,0,0, "", unknownArff(i) take nDim );
      }
    }
    new FeatureFile( ffRois );
  }

  def main(args:Array[String]):Unit = {
    if(args.length != 1){
      usage("<src>");
    }
    val src = args(0);
    
    // Prints the ROI count and dimension, then each vector on its own line with a space before
    // every value.
    val ft = loadFile(src);
    println("pts: " + ft.numRois );
    println("dim: " + ft.numVectorDim );
    //
    val vectors = ft.vectors;
    vectors.foreach( v => {
      v.foreach( e => print(" " + e) );
      println();
    })
  }
}
