/*
 * Holds a tabular dataset of float rows in ARFF form: a relation name, a list of attributes and
 * one Float array per sample, with a nominal value stored as its case index. The companion object
 * builds instances from arrays, images or an ARFF file. loadFile reads the @RELATION line, then
 * the @ATTRIBUTE lines up to @DATA, then the data rows. While reading it skips blank and '%' lines
 * and joins lines that end in '&'. Most Arff methods return a new Arff, but some reuse or modify
 * row arrays in place, so instances can share rows. Output is ARFF text, TSV or a TIFF image,
 * chosen by file extension.
 */
package lpx.ijp.lib.supl

import java.io.BufferedReader
import java.io.PrintWriter
import ij.process.ImageProcessor
import lpx.ijp.lib.ImgF
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.UtilImg

/**
 * Factories for Arff plus the private line-based ARFF parser that loadFile runs.
 */
object Arff {
  /** one sample (a row of valLines) */
  type Vector = Array[Float]
  /** one attribute value of a sample */
  type AttrValue = Float

  /** The Arff commands import it; they use none of its members. */
  object Implicits

  /**
   * Has no relation, attributes or rows; loadFile starts from it and grows it through
   * updateRelation, addAttrs and addData.
   */
  val empty = new Arff("", Array.empty[Attr], Array.empty[Array[Float]])
  /**
   * Small fixed set with four numeric attributes and a nominal last attribute with three cases. It
   * has nine rows, and each row's last value 0, 1 or 2 is the case index, three rows per case.
   */
  val dummy = new Arff("dummy", Array[Attr](
    new AttrNumeric("sepalLength"),
    new AttrNumeric("sepalWidth"), 
    new AttrNumeric("petalLength"), 
    new AttrNumeric("petalWidth"), 
    new AttrNominal("class", Array("setosa", "versicolor", "virginica"))), Array(
    Array(5.1f,3.5f,1.4f,0.2f,0.0f), Array(4.9f,3.0f,1.4f,0.2f,0.0f), Array(4.7f,3.2f,1.3f,0.2f,0.0f), 
    Array(7.0f,3.2f,4.7f,1.4f,1.0f), Array(6.4f,3.2f,4.5f,1.5f,1.0f), Array(6.9f,3.1f,4.9f,1.5f,1.0f), 
    Array(6.3f,3.3f,6.0f,2.5f,2.0f), Array(5.8f,2.7f,5.1f,1.9f,2.0f), Array(7.1f,3.0f,5.9f,2.1f,2.0f)))
    
  /**
   * Builds a regression set by appending each y value to its row. Attributes are numeric
   * attr0..attrN-1 plus a numeric y, so isRegression is true. The width comes from vectors(0), so
   * vectors must be non-empty. zip stops at the shorter of vectors and y.
   */
  def vectorAndY2regressionArff( vectors:Array[Array[Float]], y:Array[Float] ):Arff = {
    val attrs = Util.accArr[Attr]( acc => {
      for( i <- 0 until vectors(0).length ){ acc += new AttrNumeric("attr" + i) }
      acc += new AttrNumeric("y")
    })
    val valLines = (vectors zip y) map { case (v,yv) => { v ++ Array(yv) } }
    new Arff( "vectorAndY2regressionArff", attrs, valLines )
  }
    
  /**
   * Wraps unlabeled rows as a one-class set. A nominal last attribute with the single case "?" is
   * added, and each row gets 0.0, the index of that case. The width again comes from vectors(0).
   */
  def vectors2oneClassArff( vectors:Array[Array[Float]] ):Arff = {
    val attrs = Util.accArr[Attr]( acc => {
      for( i <- 0 until vectors(0).length ){ acc += new AttrNumeric("attr" + i) }
      acc += new AttrNominal("class", Array("?"))
    })
    val valLines = vectors.map( _ ++ Array(0.0f) )
    new Arff( "vectors2oneClassArff", attrs, valLines )
  }
    
  /**
   * Folds pairs from the front: [a,b,c] becomes [a.join(b), c], then [a.join(b).join(c)]. The
   * relation and attributes of the first element are kept throughout.
   */
  def joinAll( arr:Array[Arff] ):Arff = {
    require( arr.nonEmpty, "empty" )
    if( arr.length == 1 ){
      arr(0)
    } else {
      Arff.joinAll( Array( arr(0).join(arr(1)) ) ++ arr.drop(2) )
    }
  }
    
  /** Constructor from images. */
  def fromIpsByPixelLocation( ips:Array[ImageProcessor], relation:String ):Arff = {
    // Each pixel position becomes one sample and each image one numeric attribute z0, z1 and so
    // on. For example, three images of 4x2 pixels give 8 rows of 3 values. Every image is read
    // over the same numX by numY grid.
    val (numX, numY, numZ) = UtilImg.dim(ips)
    val attrs = (0 until numZ).map( z => new AttrNumeric(f"z$z") ).toArray[Attr]
    val valLines = Array.ofDim[Float](numX * numY, numZ)
    for( y <- 0 until numY; x <- 0 until numX ){
      // Rows are laid out row-major: pixel (x,y) goes to row y*numX+x, so with numX=4, pixel (1,2)
      // lands in row 9.
      val v = valLines(y*numX+x)
      for( z <- 0 until numZ ){ v(z) = ips(z).getf(x, y) }
    }
    new Arff( relation, attrs, valLines )
  }
    
  /** Constructor from image. */
  def fromIpByColumnIsVector( ip:ImageProcessor, relation:String ):Arff = {
    // Each image column is one sample and each pixel row is a numeric attribute y0, y1 and so on.
    // A 5-wide, 3-high image gives 5 rows of 3 values.
    val (numX, numY) = UtilImg.dim(ip)
    val attrs = (0 until numY).map( y => new AttrNumeric(f"y$y") ).toArray[Attr]
    val valLines = Array.ofDim[Float](numX, numY)
    for( x <- 0 until numX ){
      val v = valLines(x)
      for( y <- 0 until numY ){ v(y) = ip.getf(x,y) }
    }
    new Arff( relation, attrs, valLines )
  }
    
  /** Constructor from ARFF file. */
  def loadFile( file:String ):Arff = {
    // The same reader passes through three stages in this order, because each stage consumes the
    // lines that follow the previous one: the relation line, then the attribute block up to @DATA,
    // then the data rows to end of file.
    UtilFile.withReader(file)( reader => {
      Arff.readDataLines( Arff.readAttrs( Arff.empty.updateRelation( Arff.getRelation(reader) ), reader ), reader )
    })
  }
    
  //
  // constructor impl.
  //
  private def getRelation( reader:BufferedReader ) = {
    // Takes the first non-blank, non-comment line, which must start with @RELATION in any letter
    // case. The remaining space- or tab-separated words are rejoined with single spaces, so
    // '@relation  my   set' yields 'my set', and a bare '@RELATION' yields "*empty*". End of file
    // throws IllegalArgumentException.
    val line = getContentsLine(reader) getOrElse {
      throw new IllegalArgumentException("getRelation: EOF")
    }
    val flds = split( line, " \t" )
    require( flds.nonEmpty, "getRelation: size" )
    require( {val fld0 = flds(0).toUpperCase; fld0 != null && fld0.equals("@RELATION")}, "@RELATION not found" )
    if( flds.length == 1 ){ "*empty*" } else { flds.drop(1).mkString(" ") }
  }
    
  private def readAttrs( arff:Arff, reader:BufferedReader ) = {
    val attrs = Util.accArr[Attr]{ buf => 
      def addAttr( flds:Array[String] ):Unit = {
        // flds holds the keyword, the name and then the type words, which are rejoined with single
        // spaces. So '@attribute class {a, b}' gives the type '{a, b}' and trimmed cases a and b.
        // NUMERIC, INTEGER and REAL all map to AttrNumeric. STRING and DATE are rejected, and any
        // other type must be a brace-wrapped list.
        require( flds.length >= 3, "readAttrs: size must be >= 3" )
        val attrName = flds(1)
        val attrType = flds.drop(2).mkString(" ")
        attrType.toUpperCase match {
          case "NUMERIC" | "INTEGER" | "REAL" => buf += new AttrNumeric(attrName)
          case "STRING" => throw new IllegalArgumentException( "readAttrs: string attribute not supported" )
          case "DATE"   => throw new IllegalArgumentException( "readAttrs: date attribute not supported" )
          case _ => {
            require( isWrapBy(attrType,"{","}"), "readAttrs: nominal attribution must be wrapped '{' and '}'" )
            val nominals = substring(attrType, 1, -1)
            buf += new AttrNominal( attrName, split(nominals,",").map(_.trim) )
          }
        }
      }

      // Returns true after an @ATTRIBUTE line to keep looping and false on @DATA. Any other
      // keyword, or end of file, throws. The keyword is matched case-insensitively.
      def procSingleLine():Boolean = {
        val line = getContentsLine(reader) getOrElse {
          throw new IllegalArgumentException("readAttrs: EOF")
        }
        val flds = Arff.split( line, " \t" )
        require( flds.nonEmpty, "getAttrs:size must be not empty" )
        flds(0).toUpperCase match {
          case "@DATA" => false
          case "@ATTRIBUTE" => {
            addAttr( flds )
            true
          }
          case _ => throw new IllegalArgumentException( "readAttrs: @ATTRIBUTE or @DATA required" )
        }
      }

      while( procSingleLine() ){} 
    }
    require( attrs.nonEmpty, "readAttrs: @ATTRIBUTE required" )
    arff.addAttrs(attrs)
  }
  
  /**
   * Reads logical lines, with continuations already joined, until the reader returns an empty
   * string at end of file. Each line becomes a row of attrsSize floats through each attribute's
   * parseFld.
   */
  private def readDataLines( arff:Arff, reader:BufferedReader ) = {
    arff.addData( Util.accArr[Array[Float]]{ valBuf =>
      var line = getContentsLineConsiderContinue(reader)
      while( line.nonEmpty ){
        val valLine = Array.ofDim[Float](arff.attrsSize)
        // Sparse rows look like {idx value, idx value}. Listed positions are parsed, and every
        // unlisted attribute keeps the 0.0 from Array.ofDim. So '{1 2.5, 3 7}' with five
        // attributes sets only positions 1 and 3.
        if( line(0) == '{' ){  // sparse format
          for( f <- Arff.substring( line, 1, -1 ).split(",").map( _.trim ) ){
            val idxAndCont = f.split(" ", 2)
            require( idxAndCont.length == 2, "readDataLines: invalid sparse format" )
            // The index is 0-based and must be below attrsSize, or the array access throws.
            val idx = idxAndCont(0).toInt
            valLine(idx) = arff.attrs(idx).parseFld(idxAndCont(1))
          }
        } else { // not sparse
          // Dense rows must have exactly one comma-separated field per attribute, and each field
          // is trimmed before parsing.
          val flds = line.split(",").map( _.trim )
          require( flds.length == arff.attrsSize, "readDataLines: flds number mismatch" )
          for( i <- 0 until arff.attrsSize ){ valLine(i) = arff.attrs(i).parseFld(flds(i)) }
        }
        valBuf += valLine
        line = getContentsLineConsiderContinue(reader)
      }
    })
  }
    
  /**
   * Returns the next line trimmed, recursing past blank lines and lines starting with '%'. It
   * returns None only at end of file.
   */
  private def getContentsLine( reader:BufferedReader ):Option[String] = {
    val line = reader.readLine()
    if( line == null ) None else {
      val tline = line.trim
      if( tline.isEmpty || tline(0) == '%' ){ getContentsLine(reader) }
      else { Some(tline) }
    }
  }
    
  /**
   * Joins physical lines into one logical line. A line ending in '&' loses that character, and the
   * next content line is appended with no separator: '1,2,&' then '3' gives '1,2,3'. At end of
   * file it returns whatever text was collected in sb, so an empty result means no more data.
   */
  private def getContentsLineConsiderContinue( reader:BufferedReader ):String = {
    Util.withStrBuilder( sb => {
      var continue = true
      while( continue ){
        val line = getContentsLine(reader)
        line foreach { s => sb.append( if( s.last == '&' ){ Arff.substring(s,0,-1) } else { s } ) }
        continue = line.exists( _.last == '&' )
      }
    } )
  }
    
  /**
   * Splits on any single character of separatorChrs, placed in a regex character class, and drops
   * empty pieces. Runs of spaces and tabs therefore act as one separator.
   */
  private def split( s:String, separatorChrs:String ) = {
    s.split( "[" + separatorChrs + "]" ).filter( ! _.isEmpty )
  }
    
  private def isWrapBy( s:String, left:String, right:String ) = {
    s.startsWith(left) && s.endsWith(right)
  }
    
  /**
   * A negative fromLeft, or a fromRight of zero or less, counts from the end. So
   * substring('{a,b}',1,-1) gives 'a,b', and substring(s,0,0) gives all of s.
   */
  private def substring( s:String, fromLeft:Int, fromRight:Int ) = {
    val size = s.length
    val start = if( fromLeft < 0 ){ size + fromLeft } else { fromLeft }
    val stop = if( fromRight <= 0 ){ size + fromRight } else { fromRight }
    require( start <= stop, "invalid range" )
    s.substring( start, stop )
  }

}

/**
 * Acts as a Seq of rows: apply, length and iterator expose valLines, so foreach, map and similar
 * calls run over samples. Row arrays are mutable and are often handed to new instances without
 * copying. A change to one row can therefore show in every Arff that shares it, and dup clones
 * every row.
 */
final class Arff (
  val relation:String,
  val attrs:Array[Attr],
  val valLines:Array[Array[Float]]
) extends Seq[Array[Float]] {
    
  /**
   * #attrs = #valLines(i)
   */
  val attrsSize = attrs.length
      
  /**
   * #data = valLines.length
   * (number of sammples)
   */
  val dataSize = valLines.length
    
  /**
   * if true, it means the problem is regression.
   * otherwise, it means the problem is classification.
   */
  val isRegression = attrs.length match {
    // An empty attribute list counts as classification.
    case 0 => false
    case _ => ! attrs.last.isNominal
  }
  
  //
  // seq methods
  //
  def apply(idx:Int):Array[Float] = valLines(idx)
    
  def length:Int = dataSize
    
  /**
   * Iterates over the row arrays themselves, not copies.
   */
  def iterator = Iterator( valLines:_* )
    
  //
  // public methods
  //
  def dup():Arff = {
    // Clones each row and calls dup on each attribute. Edits to the result's rows leave this
    // instance untouched, which shuffleSpecifiedDim, sort and replaceNaN rely on.
    new Arff( relation, attrs map { attr => attr.dup }, valLines map { vl => vl.clone } )
  }
  
  /**
   * destructive updator.
   */
  def updateAttrs( newAttrs:Array[Attr] ) = {  new Arff( relation, newAttrs, valLines ) }
  
  /** 
   * destructive updator. 
   */
  def updateRelation( newRelation:String ) = {  new Arff( newRelation, attrs, valLines ) }
  
  /** 
   * Remove the specified dimensions (of X). 
   */
  def removeSpecifiedDims( dimIdxs:Set[Int] ):Arff = {
    // Drops each position in dimIdxs from every row and from attrs, keeping the order. dimIdxs
    // {0,2} turns [a,b,c,d] into [b,d], and indexes outside the row are never matched.
    val valLinesNew = Util.accArr[Array[Float]](bufLines => {
      for( valLine <- valLines ){
        val valLineNew = Util.accArr[Float](buf =>{
          for( (value,dim) <- valLine.zipWithIndex ){
            if( !dimIdxs.contains(dim) ){ buf += value}
          }
        })
        bufLines += valLineNew
      }
    })
    val attrsNew = Util.accArr[Attr](buf => {
      for( (attr,i) <- attrs.zipWithIndex ){
        if( !dimIdxs.contains(i) ){ buf += attr;}
      }
    })
    new Arff( relation, attrsNew, valLinesNew )
  }
  
  /**
   * Join the instance that is structurally the same.
   */
  def join( other:Arff ):Arff = {
    // Only the attribute count is checked. This instance's relation and attrs are kept, and the
    // row arrays are shared with both inputs.
    require( attrsSize == other.attrsSize, "attrs size mismatch" )
    new Arff( relation, attrs, valLines ++ other.valLines )
  }

  /**
   * Append the numeric dimension of 'that' to 'this' dataset,
   * and make the last dimension of 'this' instance to the last dimension.
   * 
   * This operation is not commutative.
   * 
   * In other words, the last dimension of 'this.join(that)' is ensured to be 'this.last' dimension,
   * but the last dimension of 'that.join(this)' is NOT ensured to be 'this.last' dimension.
   * 
   * Usecase examle: 
   * supervised setting where vectors in 'this' instance is features and those in 'that' is targets (incentives) for sensitivity.
   */
  def appendDimAsSupervised( that:Arff, thatAttrPrepend:String = "" ):Arff = {
    // Rows are paired by position, so the row counts must match. The result takes this set's
    // attributes except the last, then that's attributes except its last (each given the prefix),
    // then this set's last. For example, [a,b,label] with [p,q,t] gives [a,b,p,q,label], and
    // that's last column is dropped. The relation names are concatenated.
    require( dataSize == that.dataSize, "sample size mismatch" )
    val newAttrs = Util.accArr[Attr](acc => {
      for( i <- 0 until attrsSize-1 ){ acc += attrs(i) }
      for( i <- 0 until that.attrsSize-1 ){ 
        val attr = that.attrs(i)
        acc += attr.chgName( thatAttrPrepend + attr.name )
      }
      acc += attrs.last
    })
    val newValLines = (valLines zip that.valLines) map { case (thisVector, thatVector) => {
      Util.accArr[Float](acc => {
        for( j <- 0 until attrsSize-1 ){ acc += thisVector(j) }
        for( j <- 0 until that.attrsSize-1 ){ acc += thatVector(j) }
        acc += thisVector.last
      })
    }}
    new Arff( relation + that.relation, newAttrs, newValLines )
  }

  /**
   * If i >= 0, i is returned, clamped to attrsSize-1.
   * Otherwise, attrsSize + i is returned, clamped to 0.
   */
  def getAttrIdx(i:Int):Int = if(i>=0) i.min(attrsSize-1) else (attrsSize + i).max(0)
  
  /**
   * destructive method.
   */
  def addAttrs( addAttrs:Array[Attr] ):Arff = {
    // Only attrs grows and the rows are left as they are. loadFile calls this before any rows
    // exist.
    new Arff( relation, attrs ++ addAttrs, valLines )
  }
  
  def resampleSamplesByGivenOrder( order:Array[Int] ):Arff = {
    // order needs one entry per row. Entries may repeat or be left out, so this can both permute
    // and resample; the rows are shared.
    require( dataSize == order.length )
    new Arff( relation, attrs, order map { idx => valLines(idx) } )
  }
    
  def shuffleSampleOrder( rnd:RngBase = RngBase() ):Arff = {
    // Row order comes from rnd.shuffle; the row arrays themselves are reused.
    new Arff( relation, attrs, rnd.shuffle(valLines) )
  }
  
  /**
   * Shuffles every column independently, which breaks the link between the attributes of a sample.
   * Each step dups the whole set.
   */
  def shuffleAllDim( rnd:RngBase = RngBase() ):Arff = {
    (0 until attrsSize).foldLeft(this){ (cur,idx) => cur.shuffleSpecifiedDim(idx, rnd) }
  }
    
  /**
   * Permutes one column among the samples and leaves the other columns in place. The column is
   * copied out, shuffled by rnd.shuffleInSitu and written into a dup, so this instance is
   * unchanged. attrIdx is used directly and must be in 0..attrsSize-1.
   */
  def shuffleSpecifiedDim( attrIdx:Int, rnd:RngBase = RngBase() ):Arff = {
    val ret = dup
    val column = Array.ofDim[Float](dataSize)
    for( i <- 0 until dataSize ){ column(i) = valLines(i)(attrIdx) }
    rnd.shuffleInSitu(column)
    for( i <- 0 until dataSize ){ ret.valLines(i)(attrIdx) = column(i) }
    ret 
  }
    
  def divideIntoTwo( numA:Int ):Tuple2[Arff,Arff] = {
    // Both parts must be non-empty, so numA must be in 1..dataSize-1. With 10 rows and numA 3, the
    // parts hold rows 0-2 and rows 3-9.
    require( numA >= 1 && dataSize - numA >= 1, "invalid size" )
    ( new Arff( relation, attrs, valLines take numA ),
      new Arff( relation, attrs, valLines drop numA ) )
  }
  
  def takeAsArff( n:Int ):Arff = {
    // take clamps n: a value above dataSize returns all rows, and zero or less returns none.
    new Arff( relation, attrs, valLines take n )
  }
  
  /** 
   * destructive split. 
   */
  def split( n:Int ):Array[Arff] = {
    // Util.distributeArr groups the rows; each part keeps the relation and attrs.
    Util.distributeArr( valLines, n ) map { vl => new Arff( relation, attrs, vl ) }
  }
  
  def samplingByIndex( idxs:Array[Int] ):Arff = {
    // Copies row references in the order of idxs, repeats included; an index outside 0..dataSize-1
    // throws.
    val vl = Array.ofDim[Array[Float]](idxs.length)
    for( i <- 0 until idxs.length ){ vl(i) = valLines(idxs(i)) }
    new Arff( relation, attrs, vl )
  }
    
  def separateByIndex( idxs:Array[Int] ):Tuple2[Arff,Arff] = {
    // Rows whose index is in idxs go to the first result and the rest go to the second, both in
    // their original order. Repeated or out-of-range indexes have no extra effect.
    val idxsSet = idxs.toSet
    val (vlA,vlB) = Util.accArr[Array[Float],Array[Float]]( (bufA,bufB) => {
      for( i <- 0 until dataSize ){
        if( idxsSet.contains(i) ){ bufA += valLines(i) }
        else { bufB += valLines(i) }
      }
    })
    (new Arff(relation, attrs, vlA),
     new Arff(relation, attrs, vlB))
  }
  
  def filterAttrs( sels:Array[Boolean] ):Arff = {
    // sels has one flag per attribute, and at least one flag must be true. Kept columns are packed
    // to the left in order, so [true,false,true] maps source 0 to 0 and source 2 to 1.
    require( sels.length == attrsSize, "switchs size mismatch" )
    val selIdxs = sels.zipWithIndex.filter( _._1 ).map( _._2 )
    val newAttrsSize = selIdxs.length
    require( newAttrsSize != 0, "attrs selectors empty" )
    val newAttrs = attrs.zip(sels).filter( _._2 ).map( _._1 )
    val selIdxAndDstIdxs = selIdxs.zipWithIndex
    val newValLines = valLines map { vl => {
      val vector = Array.ofDim[Float](newAttrsSize)
      for( (idx,i) <- selIdxAndDstIdxs ){ vector(i) = vl(idx) }
      vector
    }}
    new Arff( relation, newAttrs, newValLines )
  }
    
  def filterAttrsByCallback( selectp:Function1[Int,Boolean] ):Arff = {
    // selectp is asked once for each index from 0 to attrsSize-1.
    val flags = Array.fill(attrsSize) { false }
    for( i <- 0 until attrsSize ){
      if( selectp(i) ){ flags(i) = true }
    }
    filterAttrs( flags )
  }
    
  /**
   * String to direct the selection of attributes.
   * Negative indexes count from the last attribute.
   */
  def mkAttrSelectorsFromStr( s:String ):Array[Boolean] = {
    // Util.NumRange.fromStrToMultipleRanges parses the ranges. Each index is marked, with
    // negatives counted from the end so -1 marks the last attribute. An index outside
    // -attrsSize..attrsSize-1 throws.
    val ret = Array.ofDim[Boolean](attrsSize)
    for( range <- Util.NumRange.fromStrToMultipleRanges(s) ){
      for( idx <- range.getArrInt ){
        if( idx >= 0 ){ ret(idx) = true }
        else { ret(attrsSize + idx) = true }
      }
    }
    ret
  }
    
  def mergeCases( attrIdx:Int, org1:String, org2:String, merged:String ):Arff = {
    // Removes org1 and org2 from the case list of a nominal attribute and appends merged at the
    // end. The column is then re-encoded: each value is turned back into its case text, replaced
    // by merged if it was org1 or org2, and parsed against the new attribute. So cases [a,b,c],
    // with a and c merged into x, become [b,x]. The binSize require runs before any row is
    // touched.
    require( attrs(attrIdx).isInstanceOf[AttrNominal], "not nominal attr" )
    val tgtAttr = attrs(attrIdx).asInstanceOf[AttrNominal]
    val newAttr = new AttrNominal( tgtAttr.n, tgtAttr.cases.filter{ (c) => ! (c == org1 || c == org2) } ++ Array(merged) )
    require( newAttr.binSize + 1 == tgtAttr.binSize, "case not found" )
    val newAttrs = (0 until attrsSize) map { (i) => if( i == attrIdx ){ newAttr } else { attrs(i) } } toArray;
    val newValLines = valLines map { (vl) => {
      ( (0 until attrsSize) map { (j) => {
         if(j == attrIdx){ 
           val oldStr = tgtAttr.toFld( vl(j) )
           newAttr.parseFld( if( oldStr == org1 || oldStr == org2 ){ merged } else { oldStr }  )
         } else { vl(j) }
      }} ).toArray
    }}
    new Arff( relation, newAttrs, newValLines )
  }
    
  /**
   * Appends rows after the existing ones; their width is not checked against attrs.
   */
  def addData( newValLines:Array[Array[Float]] ):Arff = {
    new Arff( relation, attrs, valLines ++ newValLines )
  }
  
  /**
   * Writes value into that column of every row in place, so every Arff sharing these rows changes.
   * A negative idx counts from the end, so -1 is the last column.
   */
  def setAttrValToAll( idx:Int, value:Float ):Unit = {
    if( idx < 0 ){ setAttrValToAll( attrsSize + idx, value ) }
    else {
      for( vl <- valLines ){ vl(idx) = value }
    }
  }
  
  /**
   * Works on a dup: sets the last column to 0.0 and replaces the last attribute with a single-case
   * nominal "uk" under the old name. The assignment touches only the copy because dup built a
   * fresh attrs array.
   */
  def toUnsupervised:Arff = {
    val ret = dup
    ret.setAttrValToAll(-1, 0.0f)
    ret.attrs(attrsSize-1) = new AttrNominal( attrs.last.name, Array("uk") )
    ret
  }
  
  /**
   * Keeps every column and appends a nominal "annotation" with one case, setting 0.0 in every row.
   * Rows are newly allocated, so the source is untouched.
   */
  def toUnsupervisedByAddField:Arff = {
    val newValLines = Array.ofDim[Float](dataSize,attrsSize+1)
    for( i <- 0 until dataSize ){
       val newValLine = newValLines(i)
       val srcValLine = valLines(i)
       for( j <- 0 until attrsSize ){ newValLine(j) = srcValLine(j) }
       newValLine( attrsSize ) = 0.0f
    }
    new Arff( relation, attrs ++ Array( new AttrNominal("annotation", Array("unknown")) ), newValLines )
  }  
  
  /**
   * sort samples by idx-th dimension.
   */
  def sort( idx:Int, isUp:Boolean ):Arff = {
    // A negative idx counts from the end. Descending order sorts by the negated key, so column
    // values [3,1,2] with isUp false come out as [3,2,1]. sortBy is stable, so ties keep their
    // order.
    if( idx < 0 ){ sort( attrsSize + idx, isUp ) }
    else {
      val ret = dup
      val sortedValLines = isUp match {
        case true => ret.valLines sortBy { v => v(idx) }
        case false => ret.valLines sortBy { v => -v(idx) }
      }
      new Arff( relation, ret.attrs, sortedValLines )
    }
  }
  
  /**
   * The last attribute must have binSize 1. The result has 2*dataSize rows. The originals come
   * first, labelled 0.0. They are followed by dataSize synthetic rows labelled 1.0, where each
   * feature is copied from its own randomly chosen source row. The last attribute gains the case
   * rndCaseName.
   */
  def addRandomDataToSingleClass( rnd:RngBase = RngBase(), rndCaseName:String = attrs.last.toUniqField("Random") ):Arff = {
    require( attrs.last.binSize == 1, "not single class" )
    val newValLines = Array.ofDim[Float](dataSize*2,attrsSize)
    for( i <- 0 until dataSize ){
       val newValLine = newValLines(i)
       val valLine = valLines(i)
       for( j <- 0 until attrsSize-1 ){ newValLine(j) = valLine(j) }
       newValLine(attrsSize-1) = 0.0f
    }
    for( i <- 0 until dataSize ){
       val newValLine = newValLines(i+dataSize)
       for( j <- 0 until attrsSize-1 ){ newValLine(j) = valLines( rnd.nextInt(dataSize) )(j) }
       newValLine(attrsSize-1) = 1.0f
    }
    new Arff( relation, attrs.take(attrsSize-1) ++ Array[Attr]( attrs.last.addCase(rndCaseName) ), newValLines )
  }
  
  /**
   * Fills dataSize new rows with the same column-by-column random resampling, including the last
   * column, under newRelation; the source is untouched.
   */
  def getRandomData( newRelation:String, rnd:RngBase = RngBase() ):Arff = {
    val newValLines = Array.ofDim[Float](dataSize,attrsSize)
    for( l <- newValLines ){
      for( j <- 0 until attrsSize ){ l(j) = valLines( rnd.nextInt(dataSize) )(j) }
    }
    new Arff( newRelation, attrs, newValLines )
  }
  
  /**
   * newAttr must have binSize 1. It replaces the attribute at loc, and the loc column is set to
   * 0.0 in fresh copies of every row.
   */
  def setConstantNominalAttr( newAttr:Attr, loc:Int ):Arff = {
    require( newAttr.binSize == 1, "not single class" )
    val newValLines = Array.ofDim[Float](dataSize,attrsSize)
    for( i <- 0 until dataSize ){
       val newValLine = newValLines(i)
       val valLine = valLines(i)
       for( j <- 0 until attrsSize ){ 
         newValLine(j) = j == loc match {
           case true => 0.0f
           case false => valLine(j)
         }
       }
    }
    val newAttrs = attrs.clone
    newAttrs(loc) = newAttr
    new Arff( relation, newAttrs, newValLines )
  }
  
  /**
   * Puts num columns of rnd.nextFloat values in front of every row. The new numeric attributes are
   * numbered from attrsSize, so 4 attributes with num 2 give rnd4 and rnd5.
   */
  def prependRandomAttr( rnd:RngBase, num:Int ):Arff = {
    val newValLines = Array.ofDim[Float](dataSize,attrsSize+num)
    for( i <- 0 until dataSize ){
       val newValLine = newValLines(i)
       val srcValLine = valLines(i)
       for( j <- 0 until num ){ newValLine(j) = rnd.nextFloat }
       for( j <- 0 until attrsSize ){ newValLine(j+num) = srcValLine(j) }
    }
    val prepended = ( (0 until num) map { (i) => new AttrNumeric("rnd" + (i + attrsSize)) } ).toArray
    new Arff( relation, prepended ++ attrs, newValLines )
  }

  def appendAttrFromOtherArff( attrSrc:Arff, idx:Int ):Arff = {
    // A negative idx counts from the end of attrSrc, so -1 copies its last column. Rows are paired
    // by position. The copied attribute becomes this set's new last attribute, so isRegression can
    // change.
    if( idx < 0 ){ appendAttrFromOtherArff( attrSrc, attrSrc.attrsSize + idx ) }
    else {
      require( dataSize == attrSrc.dataSize, "dataSize mismatch" )
      val newValLines = Array.ofDim[Float](dataSize,attrsSize+1)
      for( i <- 0 until dataSize ){
        val srcVct = valLines(i)
        val newVct = newValLines(i)
        val addVct = attrSrc.valLines(i)
        for( j <- 0 until attrsSize ){ newVct(j) = srcVct(j) }
        newVct( attrsSize ) = addVct( idx )
      }
      new Arff(relation, attrs ++ Array[Attr](attrSrc.attrs(idx)), newValLines )
    }
  }
  
  /**
   * annStr must be "?" or a case of the last attribute. Every row whose label text equals annStr
   * is dropped, then discardEmptyNominalAttr renumbers the labels that remain.
   */
  def removeSpecifiedAnnSamplesAsSupervised( annStr:String ):Arff = {
    require( ! isRegression, "not supervised data" )
    require( annStr != null && annStr.equals("?") || (attrs.last match { case nominal:AttrNominal => nominal.cases contains annStr; case _ => false }), "'annStr' is not contained in 'cases' or NA" )
    val newVectors = valLines.filter{ (vector) => attrs.last.toFld(vector.last) != annStr }
    new Arff(relation, attrs, newVectors).discardEmptyNominalAttr
  }
  
  /**
   * Relabels annFromStr rows to annToStr in place, so this instance's rows change too. The removal
   * call that follows then finds no annFromStr rows and only compacts the case list, dropping the
   * now-unused case. Both names must be cases of the last attribute.
   */
  def combineAnnAsSupervised( annFromStr:String, annToStr:String ):Arff = {
    require( ! isRegression, "not supervised data" )
    val lastAttr = attrs.last.asInstanceOf[AttrNominal]
    require( lastAttr.cases.contains(annFromStr), "annFromStr not found" )
    require( lastAttr.cases.contains(annToStr), "annToStr not found" )
    val annFromIdx = lastAttr.parseFld( annFromStr )
    val annToIdx = lastAttr.parseFld( annToStr )
    val newVectors = valLines.map { (vector) => { if(vector.last == annFromIdx){ vector(vector.length-1) = annToIdx }; vector; } }
    new Arff(relation, attrs, newVectors).removeSpecifiedAnnSamplesAsSupervised( annFromStr )
  }
  
  /**
   * Only the case list changes. Stored indexes stay valid because the renamed case keeps its
   * position. annToStr must not already be a case.
   */
  def renameAnnAsSupervised( annFromStr:String, annToStr:String ):Arff = {
    require( ! isRegression, "not supervised data" )
    val lastAttr = attrs.last.asInstanceOf[AttrNominal]
    require( lastAttr.cases.contains(annFromStr), "annFromStr not found" )
    require( ! lastAttr.cases.contains(annToStr), "annToStr already used" )
    val newAttrs = attrs map { (attr) => attr == attrs.last match {
      case true => lastAttr.copy( cases = lastAttr.cases map { (c) => if( c == annFromStr ){ annToStr } else { c } } )
      case false => attr
    } }
    new Arff( relation, newAttrs, valLines )
  }
  
  /**
   * Discard nominal labels without any samples.
   */
  private def discardEmptyNominalAttr:Arff = {
    // Rebuilds the label list from the labels actually used, sorted as strings, and re-encodes
    // rows in place. For example, cases [c,a,b] with only c and b used become [b,c]: old 0 (c)
    // becomes 1 and old 2 (b) becomes 0.
    require( ! isRegression )
    val usedAnns = valLines.map( _.last ).distinct.map( attrs.last.toFld(_) ).sorted
    val usedAnnsValue = usedAnns.map( attrs.last.parseFld(_).round ).toSet
    val oldIdxToAnn = Util.accMap[Int,String]( h => { 
      for( (ann,i) <- attrs.last.asInstanceOf[AttrNominal].cases.zipWithIndex ){ h(i) = ann }
    })
    val newAnnToIdx = Util.accMap[String,Int]( h => { for( (ann,i) <- usedAnns.zipWithIndex ){ h(ann) = i } })
    val newIdxToAnn = Util.accMap[Int,String]( h => { for( (ann,i) <- usedAnns.zipWithIndex ){ h(i) = ann } })
    val newVectors = valLines.map{ (vector) => {
      if( usedAnnsValue.contains( vector.last.round ) ){
        vector(vector.length-1) = newAnnToIdx( oldIdxToAnn(vector.last.round) )
      }
      vector
    }}
    val lastAttr = new AttrNominal( attrs.last.name, (0 until newIdxToAnn.size).map( i => newIdxToAnn(i) ).toArray )
    val newAttrs = attrs.init ++ Array(lastAttr)
    new Arff(relation, newAttrs, newVectors)
  }
  
  /**
   * replace the NaN values sampled from the other position.
   */
  def replaceNaN:Arff = {
    // Fills each NaN cell, on a dup, from the same column of a randomly picked row, retrying until
    // it gets a non-NaN value. A column that is NaN in every row returns NaN at once, so that
    // column stays NaN and the retry ends.
    val rnd = RngBase()
    val allNaN = (0 until attrsSize).map( i => valLines.forall( _(i).isNaN ) )
    def getNotNaN( attrIdx:Int ):Float = {
      val value = valLines(rnd.nextInt(dataSize))(attrIdx)
      if( !value.isNaN || allNaN(attrIdx) ){ value } else { getNotNaN(attrIdx) }
    }
    val ret = dup
    for( j <- 0 until dataSize ){
      val vlRet = ret.valLines(j)
      for( i <- 0 until attrsSize ){
        if( vlRet(i).isNaN ){ vlRet(i) = getNotNaN(i) }
      }
    }
    ret
  }
  
  /**
   * Counts rows per label by indexing with the truncated last value, so labels must lie in
   * 0..binSize-1.
   */
  def counterPerClass:Array[Int] = {
    require( !isRegression, "must be !isRegression" )
    val counters = Array.ofDim[Int](attrs.last.binSize)
    foreach{ (v) => { counters(v.last.toInt) += 1 } }
    counters    
  }
  
  /**
   * @return Array of indexes of the specified class id.
   */
  def idxsOfClass( classId:Int ):Array[Int] = {
    // Compares the truncated last value with classId, so 1.0 and 1.7 both match class 1.
    require( !isRegression, "must be !isRegression" )
    (0 until dataSize).filter( valLines(_).last.toInt == classId ).toArray
  }
  
  /**
   * for each class id, return the array of indexes which are categorized into the class.
   */
  def idxsPerClass:Array[Array[Int]] = {
    (0 until attrs.last.binSize).map{ idxsOfClass }.toArray
  }
  
  /**
   * Undersamples every class to the size of the smallest, using rnd.pickSamples only for larger
   * classes. Rows come out grouped by class id, and dup detaches them. If any class has no rows,
   * the target count is zero.
   */
  def toSamePriors( rnd:RngBase ):Arff = {
    val idxs = idxsPerClass
    val nWantedVectorsPerClass = idxs.map{ _.length }.min
    val selectedIdxsPerClass = idxs.map{ (idxsOfCls) => {
      if( idxsOfCls.length == nWantedVectorsPerClass ){ idxsOfCls }
      else { rnd.pickSamples(idxsOfCls, nWantedVectorsPerClass) }
    }}
    samplingByIndex( selectedIdxsPerClass.flatten ).dup
  }
  
  /**
   * Scans every row with distanceDef(v, row, nDim) and keeps the first row with the strictly
   * smallest distance. An empty set returns (0, Float.MaxValue).
   */
  def searchNear( v:Array[Float], nDim:Int, distanceDef:Distance ):Tuple2[Int,Float] = {
    var nearIdx = 0
    var nearDist = Float.MaxValue
    for( i <- 0 until valLines.length ){
      val distance = distanceDef(v,valLines(i),nDim)
      if( distance < nearDist ){
        nearDist = distance
        nearIdx = i
      }
    }
    (nearIdx,nearDist)
  }
  
  /**
   * create a distribution where each column is each vector.
   */
  def toIp( verticalVector:Boolean ):ImageProcessor = {
    // true gives a dataSize-wide, attrsSize-high image with one sample per column, and false
    // transposes it. Samples are written in parallel, each task to its own column or row.
    if( verticalVector ){
      ImgF.mkRet(dataSize,attrsSize){ ipDst => {
         for( x <- (0 until dataSize).par ){
           val vct = valLines(x)
           for( y <- 0 until attrsSize ){ ipDst.setf(x, y, vct(y)) }
         }
      }}
    } else {
      ImgF.mkRet(attrsSize,dataSize){ ipDst => {
         for( y <- (0 until dataSize).par ){
           val vct = valLines(y)
           for( x <- 0 until attrsSize ){ ipDst.setf(x, y, vct(x)) }
         }
      }}
    }
  }
  
  /**
   * Wraps System.out; writeTo flushes at the end.
   */
  def disp() = writeTo( new PrintWriter(System.out) )
  def dispHeader() = writeHeaderTo( new PrintWriter(System.out) )
  def dispData() = writeDataTo( new PrintWriter(System.out) )
  
  def writeFile( dstFilename:String ):Unit = {
    // The lowercased extension picks the format: .arff and .arf give ARFF text, .tiff and .tif
    // give the toIp(true) image, and anything else gives tab-separated values.
    new UtilFile.Name(dstFilename).ext.toLowerCase match {
      case ".arff" | ".arf" => writeToFile(dstFilename)
      case ".tiff" | ".tif" => UtilImg.saveAsTiff( toIp(true), dstFilename )
      case _                => writeTsvFile(dstFilename)
    }
  }
  
  def writeTo( pw:PrintWriter ) = {
    writeHeaderTo( pw )
    writeDataTo( pw )
    pw.flush
  }
  
  private def writeToFile( dstFilename:String ) = {
    UtilFile.withWriter(dstFilename,false)( writeTo _ )
  }
  
  private def writeTsvFile( dstFilename:String ) = {
    UtilFile.withWriter(dstFilename,false)( writeToAsTsv _ )
  }
  
  /**
   * Write as TSV file (numeric only)
   */
  private def writeToAsTsv( pw:PrintWriter ) = {
    // Writes raw floats with no header, so nominal columns appear as their stored indexes.
    for( vct <- valLines ){ pw.println( vct.mkString("\t") ) }
  }
  
  private def writeHeaderTo( pw:PrintWriter ) = {
    pw.println( "@RELATION " + relation )
    for( attr <- attrs ){ pw.println( attr.toStr ) }
    pw.flush
  }
    
  private def writeDataTo( pw:PrintWriter ) = {
    pw.println( "@DATA" )
    for( vl <- valLines ){
      // Each value goes through its attribute's toFld and the values are joined by commas, so rows
      // are always written dense.
      pw.println( ( (attrs zip vl) map { case (attr,elem) => { attr.toFld(elem) } } ).mkString(",") )
    }
    pw.flush
  }
  
}
