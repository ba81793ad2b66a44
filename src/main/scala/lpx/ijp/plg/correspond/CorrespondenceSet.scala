/*
 * Holds an array of Correspondence as a read-only Seq and applies operations to every item:
 * property strings joined by newlines, a shared extent, drawing onto one image processor, and
 * filtering or mapping into a new set.
 */
package lpx.ijp.plg
package correspond

import ij.process.ImageProcessor;

			// A correspondence set
private final class CorrespondenceSet ( val corrs:Array[Correspondence] ) extends Seq[Correspondence] {

	def iterator = Iterator( corrs:_* );
		
	def apply ( idx:Int ) = corrs(idx);
	
	def length = corrs.size;
	
	def toPartOfPropStr() = {
		corrs.map( _.propString ).mkString("\n");
	};
	
	def toSingleStack() = {
	  new CorrespondenceSetStack( Array( this ) );
	};
	
	def calcSize() = {
				// Calculate bounding boxes
  	var numX = 0.0; var numY = 0.0;
		corrs.foreach( corr => {
				// Per-axis maximum: items sized (3,1) and (2,5) give (3,5), and an empty set gives
				// (0,0).
				val (x, y) = corr.calcSize;
				if ( x > numX ) numX = x;
				if ( y > numY ) numY = y;
			} );
    (numX,numY);
	};
	
			// Draw correspondences on image processor
	def drawToIp( ip:ImageProcessor ) = {
		corrs.foreach( _.drawToIp( ip ) );
	};
	
	def filterEachCorrespondence( cb:Correspondence => Boolean ) = {
	  new CorrespondenceSet( corrs.filter( cb ) );
	};
	
	def mapEachCorrespondence( cb:Correspondence => Correspondence ) = {
	  new CorrespondenceSet( corrs.map( cb ) );
	};
};
