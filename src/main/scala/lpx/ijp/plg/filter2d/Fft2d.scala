package lpx.ijp.plg.filter2d

import lpx.ijp.lib._
import ij.ImageStack
import lpx.ijp.lib.UtilImg.{iterIstZ, ips2ist}
import ij.process.ImageProcessor
import ij.ImagePlus

object Fft2d {

  /** Computes the power spectrum of each slice. */
  final class Power( swapQuadrants: Boolean ) extends ProcConv {
    def titlePostfix = mkTitle( "fftPw", swapQuadrants )

    def procSli( ip: ImageProcessor ): ImageProcessor = Fft2dObj.getBuf( ip ).getPowerIp( swapQuadrants )
  }
  
  final class ForwardReIm( swapQuadrants: Boolean )
  extends ProcNotShow {
    override def proc( ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn ): Unit = {
      val (istRe, istIm)	= mkStks( ist )
      show( istRe, imp, lpl, "fftRe" )
      show( istIm, imp, lpl, "fftIm" )
    }
    
    private def mkStks( ist: ImageStack ): (ImageStack, ImageStack) = {
      val ipsRe	= new Array[ImageProcessor]( ist.getSize )
      val ipsIm	= new Array[ImageProcessor]( ist.getSize )
      iterIstZ( ist )( (ip: ImageProcessor, z: Int) => {
        // One transform per slice feeds both outputs, so each slice is transformed only once.
        val buf	= Fft2dObj.getBuf( ip )
        ipsRe( z )	= buf.getReIp( swapQuadrants )
        ipsIm( z )	= buf.getImIp( swapQuadrants )
      })
      (ips2ist( ipsRe ), ips2ist( ipsIm ))
    }
  }
  
  final class ForwardAmpPhase( swapQuadrants: Boolean )
  extends ProcNotShow {
    override def proc( ist: ImageStack, imp: ImagePlus, lpl: LpxPlugIn ): Unit = {
      val (istAmp, istPhase)	= mkStks( ist )
      show( istAmp,   imp, lpl, "fftAmp" )
      show( istPhase, imp, lpl, "fftPhase" )
    }
    
    private def mkStks( ist: ImageStack ): (ImageStack, ImageStack) = {
      val ipsAmp		= new Array[ImageProcessor]( ist.getSize )
      val ipsPhase	= new Array[ImageProcessor]( ist.getSize )
      iterIstZ( ist )( (ip: ImageProcessor, z: Int) => {
        // One transform per slice yields both amplitude and phase.
        val buf		= Fft2dObj.getBuf( ip )
        ipsAmp( z )		= buf.getAmpIp( swapQuadrants )
        ipsPhase( z )	= buf.getPhaseIp( swapQuadrants )
      })
      (ips2ist( ipsAmp ), ips2ist( ipsPhase ))
    }
  }

  /** Performs an inverse 2d transform out of a real part processor and
	 * a supplied imaginary part imagestack.
	 * <p>
	 * The processed slice is the real part, z is the processed slice index
	 * used to pick the matching imaginary part.
   *
   * @param	istIm		the imagestack containing the imaginary parts
	 */
  final class InverseReIm( istIm: ImageStack, swapQuadrants: Boolean )
  extends ProcConvUseZ {
    /**
     * Converted once at construction. The processed slice index z picks the partner slice, so this
     * stack needs at least as many slices as the processed one, or the lookup fails.
     */
    private val ipsIm = UtilImg.ist2ips( istIm )

    def titlePostfix = mkTitle( "ifftRI" )

    def procSliWithZ( ipRe: ImageProcessor, z: Int ): ImageProcessor = {
      val buf = Fft2dObj.getBufFromReIm( ipRe, ipsIm( z ), swapQuadrants )
      buf.getInvIp( true )
    }
  }

  /** Performs an inverse 2d transform out of a amplitude part processor and
	 * a supplied phase imagestack.
	 * <p>
	 * The processed slice is the amplitude part, z is the processed slice index
	 * used to pick the matching phase part.
   *
   * @param	istPhase		the imagestack containing the phase parts
	 */
  final class InverseAmpPhase( istPhase: ImageStack, swapQuadrants: Boolean )
  extends ProcConvUseZ {
    /**
     * Same pairing by z as InverseReIm: the phase stack must have at least as many slices as the
     * amplitude stack.
     */
    private val ipsPhase = UtilImg.ist2ips( istPhase )

    def titlePostfix = mkTitle( "ifftAP" )

    def procSliWithZ( ipAmp: ImageProcessor, z: Int ): ImageProcessor = {
      val buf = Fft2dObj.getBufFromAmpPhase( ipAmp, ipsPhase( z ), swapQuadrants )
      buf.getInvIp( true )
    }
  }
  
  final class AmpPhase2ReIm( istPhase: ImageStack )
  extends ProcNotShow {
    /**
     * Phase slices are paired with amplitude slices by index, so the phase stack must be at least
     * as long as the amplitude stack.
     */
    private val ipsPhase	= UtilImg.ist2ips( istPhase )
    
    def proc( istAmp: ImageStack, imp: ImagePlus, lpl: LpxPlugIn ): Unit = {
      val (istRe, istIm) = mkStks( istAmp )
      show( istRe, imp, lpl, "fftRe" )
      show( istIm, imp, lpl, "fftIm" )
    }
    
    private def mkStks( istAmp: ImageStack ): (ImageStack, ImageStack) = {
      val ipsX	= new Array[ImageProcessor]( istAmp.getSize )
      val ipsY	= new Array[ImageProcessor]( istAmp.getSize )
      iterIstZ( istAmp )( (ipAmp: ImageProcessor, z: Int) => {
        val (ipX, ipY) = Fft.polar2xy( ipAmp, ipsPhase( z ))
        ipsX( z ) = ipX
        ipsY( z ) = ipY
      })
      (ips2ist( ipsX ), ips2ist( ipsY ))
    }
  }
  
	final class ReIm2AmpPhase( istIm: ImageStack )
	extends ProcNotShow {
	  /**
	   * Imaginary slices are paired with real slices by index, so the imaginary stack must be at
	   * least as long as the real stack.
	   */
	  private val ipsIm = UtilImg.ist2ips( istIm )
    
    def proc( istRe: ImageStack, imp: ImagePlus, lpl: LpxPlugIn ): Unit = {
      val (istAmp, istPhase) = mkStks( istRe )
      show( istAmp,   imp, lpl, "fftAmp" )
      show( istPhase, imp, lpl, "fftPhase" )
    }
    
    private def mkStks( istRe: ImageStack ): (ImageStack, ImageStack) = {
      val ipsAmp		= new Array[ImageProcessor]( istRe.getSize )
      val ipsPhase	= new Array[ImageProcessor]( istRe.getSize )
      iterIstZ( istRe )( (ipRe: ImageProcessor, z: Int) => {
        val (ipAmp, ipPhase) = Fft.xy2polar( ipRe, ipsIm( z ))
        ipsAmp( z )		= ipAmp
        ipsPhase( z )	= ipPhase
      })
      (ips2ist( ipsAmp ), ips2ist( ipsPhase ))
    }
  }

  /** Computes the auto-correlation of each slice via the frequency domain. */
  object SelfCorr extends ProcConv {
    def titlePostfix = mkTitle( "selfCorr" )

    def procSli( ip: ImageProcessor ): ImageProcessor = {
      val fft = Fft2dObj.getBuf( ip )
      // The buffer is both receiver and argument of the in-place product, so its spectrum is
      // overwritten. The original transform is gone after this line.
      fft.conjugateMultiplyInSitu( fft )
      val ipDst = fft.getInvIp( true )
      Fft.swapQuadrantsInSitu( ipDst )
      ipDst
    }
  }

  /** Calculates the cross-correlation of the given template with the
    * current image slice via the frequency domain.
    */
  final class CrossCorr( ipTemplate: ImageProcessor ) extends ProcConv {
    private val fftTemplate = Fft2dObj.getBuf( ipTemplate )

    def titlePostfix = mkTitle( "crossCorr" )

    def procSli( ipCurr: ImageProcessor ): ImageProcessor = {
      val fftCurr = Fft2dObj.getBuf( ipCurr )
      // Only the per-slice buffer receives the in-place product. The template buffer, built once
      // in the constructor, is passed as the argument and reused for every slice.
      fftCurr.conjugateMultiplyInSitu( fftTemplate )
      val ipDst = fftCurr.getInvIp( true )
      // The result is quadrant-swapped after the inverse transform, as in SelfCorr, so both
      // correlations share the same layout.
      Fft.swapQuadrantsInSitu( ipDst )
      ipDst
    }
  }

  object SwapQuadrants extends ProcConv {
    def titlePostfix = mkTitle( "swapQ" )

    def procSli( ip: ImageProcessor ): ImageProcessor = Fft.swapQuadrants( ip )
  }

}
