/*
 * Measures how the correlation between two bands of an RGB image changes as one band is rotated
 * against the other around pixels picked at random from a mask. Patch generators are built one
 * after another from a single random source, then run in parallel. Each generator crops a square
 * around its center from both bands and the mask, and turns all three by one random angle. For
 * every rotation step it turns the X band and the mask again and correlates the pixels inside a
 * circle. Pixel-weighted sums across all patches become per-degree means, which are optionally
 * plotted and always written to a results table.
 */
package lpx.ijp.plg.band_scatter

import ij.ImagePlus
import ij.ImageStack
import ij.process.ImageProcessor

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilImg
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.rng.RngBase

import lpx.ijp.lib.ImgC
import lpx.ijp.lib.Img8

import lpx.ijp.lib.LpxPlugIn
import lpx.ijp.lib.ProcNotShow

//
// Correlation between two bands inside randomly picked circular patches,
// measured over a range of relative rotation degrees
//
class MultiRot(
  bandX : Int,
  bandY : Int,
  winTitle : String,
  diameter : Int,
  deltaDegree : Double,
  nRegion : Int,
  ipSrc : ImageProcessor,
  ipMask : ImageProcessor,
  /* others */
  dispLinePlot : Boolean,
  debug : Boolean
) extends ProcNotShow {
  import Common._

  require( UtilImg.sameDim( ipSrc, ipMask ), "dimension mismatch" )
  require( ImgC.is( ipSrc ), "ipSrc must be RGB image" )
  require( Img8.is( ipMask ), "ipMask must be 8bit image" )

  require(
    bandX >= 0 && bandX <= 2 &&
    bandY >= 0 && bandY <= 2,
    "bandX and bandY must be in 0-2"
  )

  // ========================================
  def proc( _ist : ImageStack, _imp : ImagePlus, _lpl : LpxPlugIn ) : Unit = process
  
  // ========================================
  private val ( ipSrcX, ipSrcY ) = {
    val ips = ImgC splitToIpArr ipSrc
    ( ips( bandX ), ips( bandY ) )
  }

  /**
   * This is half the diagonal of the circle's bounding square, so that square still fits inside
   * the patch at any angle; diameter 10 gives ceil(7.07) = 8 and a patch size of 17.
   */
  private val patchCornerFromCenter = math.ceil( diameter / 2.0 * math.sqrt(2.0) ).toInt
  private val patchSize = 2 * patchCornerFromCenter + 1 // for center pixel

  // to become candidates of the center of patch
  private val candidatesCenters : Array[(Int,Int)] = {
    val ( numX, numY ) = UtilImg dim ipMask
    ( for( y <- 0 until numY ; x <- 0 until numX if ipMask.get( x,y ) != 0 ) yield ( x,y ) ).toArray
  }

  // in patch coordinate system
  private val circleCoorsInPatch : Array[(Int,Int)] = {
    ( for {
      y <- 0 until patchSize
      x <- 0 until patchSize
      // Keeps patch pixels within diameter/2 of the patch center; for diameter 10 that is radius 5
      // around (8,8).
      if math.hypot( x - patchCornerFromCenter, y - patchCornerFromCenter ) <= diameter / 2.0
    } yield ( x,y )
    ).toArray
  }

  private val rotationDegrees : Array[Double] = {
    // Both sides stop strictly before ±180, so neither 180 nor -180 is evaluated. Reversing the
    // negative side puts its values before the non-negative ones.
    val minus : Array[Double] = Util.addStream( -deltaDegree, -deltaDegree ).takeWhile( _ > -180 ).reverse.toArray
    val plus  : Array[Double] = Util.addStream( 0,             deltaDegree ).takeWhile( _ <  180 ).toArray

    minus ++ plus
  }

  private def getRandomPatchGenerator( rnd : RngBase ) : ( () => RandomPatch ) = {
    // Both the center and the angle are drawn here, during the sequential map, so the shared
    // generator is never used from parallel threads.
    val (i,j) = rnd pickOne candidatesCenters

    val initTheta : Double = rnd.nextDouble * 360
    
    // closure
    () => {
      // All three layers get the same angle so they stay aligned with each other; the actual
      // cropping is deferred until the closure runs in the parallel stage.
      val ipXPatch = cropAndRotate( ipSrcX, i, j, initTheta )
      val ipYPatch = cropAndRotate( ipSrcY, i, j, initTheta )
      val ipMaskPatch = cropAndRotate( ipMask , i, j, initTheta )

      if( debug ) {
        UtilImg show ( ipXPatch    , "xPatch-%s-%s-%s".format( i, j, initTheta ) )
        UtilImg show ( ipYPatch    , "yPatch-%s-%s-%s".format( i, j, initTheta ) )
        UtilImg show ( ipMaskPatch , "maskPatch-%s-%s-%s".format( i, j, initTheta ) )
      }

      new RandomPatch( ipXPatch, ipYPatch, ipMaskPatch )
    }
  }

  def integrateResultsFromPatch : ( Array[Double], Array[Int] ) = {
    if( debug ) UtilImg show( ipMask, "mask" )

    val rnd = RngBase.considerEnvVarAndCreate

    // Slot j sums results for rotationDegrees(j): correlations weighted by pixel count, and the
    // pixel counts themselves.
    val accCorr = Array.ofDim[Double]( rotationDegrees.length )
    val accNPixs = Array.ofDim[Int]( rotationDegrees.length )

    // patches are picked sequentially, then evaluated in parallel;
    // the accumulators are updated under a lock
    ( ( 0 until nRegion ) map { _ =>
      // The map over a Range is strict, so every draw from rnd happens before .par begins.
      getRandomPatchGenerator( rnd )
    } ).par foreach { randomPatchGen =>
      val randomPatch = randomPatchGen()

      rotationDegrees.zipWithIndex foreach { case ( degree, j ) =>
        val CorrelationResult( correlation, numPix ) =
          randomPatch getCorrelationAndNumPixelsAtRotationDegree degree

        // NaN or infinite correlations are dropped entirely. The update is synchronized on this
        // instance because patches add to the same slots concurrently.
        if( ! Util.isInfOrNan( correlation ) ) synchronized {
          accCorr(j) += correlation * numPix
          accNPixs(j) += numPix.toInt
        }
      }
    }

    val corrMeans =
      // This gives a pixel-weighted mean per degree; a degree with no valid patch yields 0/0 =
      // NaN.
      accCorr.zip( accNPixs ) map { case (corr, nPix) => corr / nPix }

    ( corrMeans, accNPixs )
  }

  // ========================================
  private def process {
    val ( corrMeans, accNPixs )  = integrateResultsFromPatch
    val bands = mkBandsStr( bandX, bandY )
  
    // display line plot for correlation
    if( dispLinePlot ) {
      UtilIj.
      plot1d("correlation-%s-%s-diameter%s".format( winTitle, bands, diameter ), "degree", "correlation", corrMeans ).
      show
    }

    // display results
    UtilIj.resultWin( "BandScatter-MultiRot",
      Array( "winTitle", "bands", "diameter", "nRegion", "degree", "correlation", "numPix" )
    )( maker => {

      // One table row per rotation degree, in the same order as the accumulators.
      for( i <- 0 until rotationDegrees.length ) {
        val ss = Array[String](
          winTitle,
          bands,
          "%s".format( diameter ),
          "%s".format( nRegion ),
          "%s".format( rotationDegrees(i) ),
          "%s".format( corrMeans(i) ),
          "%s".format( accNPixs(i) )
        )

        maker writeCols ss
      }

    })
  }

  // ========================================
  private def crop( ipSrc : ImageProcessor, x0 : Int, y0 : Int, size : Int ) : ImageProcessor = {
    // Source pixels outside the image are not written, so the crop keeps whatever value mkRet
    // starts with there.
    Img8.mkRet( size, size ) { ipRet =>
      val ( numX, numY ) = UtilImg dim ipSrc

      for( y <- 0 until size ) {
        val ySrc = y + y0
        if( ySrc >= 0 && ySrc < numY ) {
          for( x <- 0 until size ) {
            val xSrc = x + x0
            if( xSrc >= 0 && xSrc < numX ) {
              ipRet.set( x, y, ipSrc.get( xSrc, ySrc ) )
            }
          }
        }
      }
    }
  }

  private def cropAndRotate(
    ip : ImageProcessor,
    centerX : Int,
    centerY : Int,
    rotationDegree : Double  
  ) : ImageProcessor = {
    // The top-left corner is offset by the half-width, so the chosen center pixel lands at patch
    // index (patchCornerFromCenter, patchCornerFromCenter).
    val ipPatch = crop( ip, centerX - patchCornerFromCenter, centerY - patchCornerFromCenter, patchSize )
    
    // Pixels rotated in from outside the patch become 0. In the mask this excludes them from the
    // correlation.
    ipPatch setBackgroundValue 0 // outside => transparent
    ipPatch setInterpolate true
    ipPatch rotate rotationDegree

    ipPatch
  }

  // ========================================
  // Static patch to be rotated
  final class RandomPatch(
    ipXPatch : ImageProcessor,
    ipYPatch : ImageProcessor,
    ipMaskPatch : ImageProcessor
  ) {
    private def duplicateAndRotate(
      ip : ImageProcessor,
      degree : Double
    ) : ImageProcessor = {
      val ipRet = ip.duplicate
      ipRet setBackgroundValue 0
      ipRet setInterpolate true
      ipRet rotate degree
      ipRet
    }

    /**
     * Only the X band and the mask are rotated; the Y band stays fixed. Each call works on fresh
     * duplicates, so the patch itself is never changed across degrees.
     */
    def getCorrelationAndNumPixelsAtRotationDegree( degree : Double ) : CorrelationResult = {

      val ipXPatchRot = duplicateAndRotate( ipXPatch, degree ) 
      val ipMaskPatchRot = duplicateAndRotate( ipMaskPatch, degree )

      var accX, accY, accXX, accYY, accXY, accN = 0.0
  
      circleCoorsInPatch foreach { case( m, n ) =>
        // A pixel counts only if it lies inside the circle and is nonzero in both the unrotated
        // and the rotated mask.
        if( ipMaskPatchRot.get( m, n ) != 0 && ipMaskPatch.get( m, n ) != 0 ) {
          val x = ipXPatchRot.getf( m, n )
          val y = ipYPatch.getf( m, n )

          accN += 1
          accX += x
          accY += y
          accXX += x * x
          accYY += y * y
          accXY += x * y
        }
      }
      
      accsToCorrelation( accX, accY, accXX, accYY, accXY, accN )
    }
  }
}
