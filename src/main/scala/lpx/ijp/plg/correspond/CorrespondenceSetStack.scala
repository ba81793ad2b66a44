/*
 * Stacks correspondence sets as slices along z, one set per image processor, and applies the set
 * operations to the whole stack: property text with a separator line between slices, a 3-D extent
 * whose z is the slice count, per-slice drawing, and filtering or mapping every correspondence in
 * every slice.
 */
package lpx.ijp.plg
package correspond
import Common._;

import ij.process.ImageProcessor;

private final class CorrespondenceSetStack ( corrSets:Array[CorrespondenceSet] ) extends Seq[CorrespondenceSet] {

	def iterator = Iterator( corrSets:_* );
		
	def apply ( idx:Int ) = corrSets(idx);
	
	def length = corrSets.size;
	
	def toPropStr() = {
		corrSets.map( _.toPartOfPropStr ).mkString( stackSepLine ) +
				"\n";
	};
	
	def calcSize() = {
				// Calculate bounding box
		val numZ = corrSets.size.toDouble;
		var numX = 0.0; var numY = 0.0;
		corrSets.foreach( cs => {
			val (x, y) = cs.calcSize();
			if ( x > numX ) numX = x;
			if ( y > numY ) numY = y;
		} );
		(numX,numY,numZ);
	};

			// Draw correspondences on image processor
	def drawToIps( ips:Array[ImageProcessor] ) = {
		// Draws only as many slices as both arrays hold, so extra sets or extra processors are
		// skipped without error.
		for ( z <- 0 until ( ips.size min corrSets.size ) )
			corrSets(z).drawToIp( ips(z) );
	};
	
	def filterEachCorrespondence( cb:Correspondence => Boolean ) = {
	  new CorrespondenceSetStack( 
  	  corrSets.map( _.filterEachCorrespondence( cb ) )
	  );
	};
	
	def mapEachCorrespondence( cb:Correspondence => Correspondence ) = {
	  new CorrespondenceSetStack( 
  	  corrSets.map( _.mapEachCorrespondence( cb ) )
	  );
	};
};
