/*
 * Edge and gradient filters that run on each 2D slice of an ImageJ image. SingleConvoluter wraps
 * one 3x3 kernel and convolves a slice with it through ConvolvInSpatial.dim2x2. The XyDifUse
 * subclasses take the x and y responses of a kernel pair and combine them per pixel into a
 * magnitude, a contour angle, a gradient-vector angle or a thinned magnitude. Compass operators
 * convolve with eight kernels, then keep the largest response per pixel or the angle tied to the
 * winning kernel. Both thinning paths end in procSliThinFromMagEdge, which suppresses non-maxima
 * of a magnitude image using an angle image given in degrees.
 */
package lpx.ijp.plg.filter2d

import lpx.ijp._

import ij.process.ImageProcessor
import ij.ImageStack
import ij.ImagePlus

import lpx.ijp.plg.convolv.ConvolvInSpatial

object Convolver{
	/**
	 * Angle thresholds in radians, used to shift arctan results and to pick the suppression
	 * sector.
	 */
	private val r0 = 0.0
	private val r45 = 0.25* math.Pi
	private val r90 = 0.5* math.Pi
			
	/* istDy: y partial differences,
	 * proc receives the x partial differences
	 */
	final class DxDy2DirVectMag(istDy: ImageStack) extends lib.ProcNotShow{
		/**
		 * One processor per slice of istDy, read with the same z that iterIstZ gives for istDx, so
		 * istDy needs a slice for every slice of istDx.
		 */
		private val	ipsDy = lib.UtilImg ist2ips istDy
		/**
		 * Allocates three float stacks the size of istDx and fills them pixel by pixel from the
		 * paired slices. Each stack is then shown with its own title suffix.
		 */
		def proc(istDx: ImageStack, imp: ImagePlus, lpl: lib.LpxPlugIn): Unit = {
			val (w, h, d) = lib.UtilImg dim istDx
			/* create result image stacks */
			val (istDir, istVect, istMag) = (
				lib.ImgF.mkFilledIst(w, h, d), 
				lib.ImgF.mkFilledIst(w, h, d), 
				lib.ImgF.mkFilledIst(w, h, d))
			/* create result image processors */
			val (ipsDir, ipsVect, ipsMag) = (
					lib.UtilImg ist2ips istDir, 
					lib.UtilImg ist2ips istVect, 
					lib.UtilImg ist2ips istMag)
			lib.UtilImg.iterIstZ(istDx, (ipDx, z) => {
				/* create local references */
				val (ipDy, ipDir, ipVect, ipMag) = (
						ipsDy(z), ipsDir(z), ipsVect(z), ipsMag(z))
				/* iterate over one slice */
				for(i <- 0 until ipDx.getPixelCount){
					// Both slices are read by flat index, so dx and dy slices must have the same
					// pixel count.
					val (dx, dy) = (ipDx getf i, ipDy getf i)
					// Gradient-vector angle in (-PI, PI]: dx=1, dy=1 gives atan(1)+PI/2 = 3PI/4
					// (135 degrees), and dx=1, dy=-1 gives -PI/4-PI/2 (-135 degrees). A zero dy
					// gives PI (180 degrees) whatever dx is.
					val ang: Double = {
						if (0f == dy) scala.math.Pi
						/* principal arctan is within -(PI/2) .. (PI/2)*/
						else if (dy > 0) math.atan(dx / dy) + r90
						else math.atan(dx / dy) - r90
					}
					ipVect setf(i, (ang.toFloat).toDegrees)
					// Orientation in [-90, 90] degrees. A zero dx with nonzero dy makes the
					// quotient infinite, giving +/-90. When both are zero the quotient is NaN, and
					// so is the stored value.
					ipDir setf(i, (math.atan(dy/dx).toFloat).toDegrees)
					ipMag setf(i, math.hypot(dx, dy).toFloat)
				}
			})
			show(istDir, imp, lpl, "dir")
			show(istVect, imp, lpl, "vect")
			show(istMag, imp, lpl, "mag")
		}
	}
	
	/**
	 * Roberts cross on a copy mirror-padded by one pixel. Loop indices are padded coordinates 1..w
	 * and 1..h, so the right and lower neighbours at x+1 and y+1 fall into the padding on the last
	 * column and row.
	 */
	object Roberts extends lib.ProcConv{
		def titlePostfix: String = mkTitle("roberts")
		def procSli(ip: ImageProcessor): ImageProcessor = 
			lib.ImgPad.Mirror.withPad(ip, 1){ ipPad =>
				lib.ImgF.mkRet(ipPad){ ipDst =>
					val (w, h) = lib.UtilImg dim ip
					for(y <- 1 until h+1)
						for(x <- 1 until w+1){
							val (a, b, c, d) = (ipPad getf(x  , y  ), 
									ipPad getf(x+1, y  ), 
									ipPad getf(x  , y+1),
									ipPad getf(x+1, y+1))
							// Root of the two summed squared diagonal differences: a=10, b=0, c=0,
							// d=4 gives hypot(6, 0) = 6.
							ipDst setf(x, y, math.hypot(a-d, b-c).toFloat)
						}
				}				
		}
	}
	
	/**
	 * The kernel is turned into a processor once, at construction, and reused for every slice.
	 */
	class SingleConvoluter(name: String, kernel: Array[Array[Float]]) extends lib.ProcConv{
		private val ipKernel = lib.UtilImg.arrToIp(kernel)
		final def titlePostfix: String = mkTitle(name)
		final def procSli(ip: ImageProcessor): ImageProcessor = 
			ConvolvInSpatial.dim2x2(ip, ipKernel)
	}
	
	/**
	 * Prewitt X takes the right column minus the left one. Prewitt Y takes the bottom row minus
	 * the top one. Every kernel in this group sums to zero, so a flat area gives 0.
	 */
	object PrewittX extends SingleConvoluter("prwx", 
	Array(Array(-1f, 0f, 1f),
		  Array(-1f, 0f, 1f),
		  Array(-1f, 0f, 1f)))
	object PrewittY extends SingleConvoluter("prwy", 
	Array(Array(-1f, -1f, -1f),
		  Array( 0f,  0f,  0f),
		  Array( 1f,  1f,  1f)))
	
	/**
	 * Sobel weights the middle row or column by 2, while Scharr below uses 3 and 10.
	 */
	object SobelX extends SingleConvoluter("sblx", 
	Array(Array(-1f, 0f, 1f),
		  Array(-2f, 0f, 2f),
		  Array(-1f, 0f, 1f)))
	object SobelY extends SingleConvoluter("sbly", 
	Array(Array(-1f, -2f, -1f),
		  Array( 0f,  0f,  0f),
		  Array( 1f,  2f,  1f)))
	object ScharrX extends SingleConvoluter("schx", 
	Array(Array( -3f,  0f,  3f),
		  Array(-10f,  0f, 10f),
		  Array( -3f,  0f,  3f)))
	object ScharrY extends SingleConvoluter("schy", 
	Array(Array( -3f, -10f,-3f),
		  Array(  0f,  0f,  0f),
		  Array(  3f,  10f, 3f)))
	
	/**
	 * Each Laplacian kernel sums to zero. Lapl9b weights the edge neighbours +1 and the corners
	 * -2.
	 */
	object Lapl5 extends SingleConvoluter("lapl5", 
	Array(Array( 0f, -1f,  0f),
		  Array(-1f,  4f, -1f),
		  Array( 0f, -1f,  0f)))
	object Lapl9a extends SingleConvoluter("lapl9a", 
	Array(Array(-1f,-1f,-1f),
		  Array(-1f, 8f,-1f),
		  Array(-1f,-1f,-1f)))
	object Lapl9b extends SingleConvoluter("lapl9b", 
	Array(Array(-2f, 1f,-2f),
		  Array( 1f, 4f, 1f),
		  Array(-2f, 1f,-2f)))
		
	/* Line detection masks for 0, 45, 90 and 135 degrees */
	object Line0 extends SingleConvoluter("line0", 
	Array(Array(-1f,-1f,-1f),
		  Array( 2f, 2f, 2f),
		  Array(-1f,-1f,-1f)))
	/**
	 * Each line mask holds 2 along its line and -1 elsewhere. A one-pixel line of value 1 on a 0
	 * background, lying along the mask, gives 6.
	 */
	object Line45 extends SingleConvoluter("line45",
	Array(Array(-1f,-1f, 2f),
		  Array(-1f, 2f,-1f),
		  Array( 2f,-1f,-1f)))
	object Line90 extends SingleConvoluter("line90",
	Array(Array(-1f, 2f,-1f),
		  Array(-1f, 2f,-1f),
		  Array(-1f, 2f,-1f)))
	object Line135 extends SingleConvoluter("line135",
	Array(Array( 2f,-1f,-1f),
		  Array(-1f, 2f,-1f),
		  Array(-1f,-1f, 2f)))
	
	/* Gradient estimation by orthogonal directional operators */
	abstract class XyDifUse(name: String, 
			xDif: SingleConvoluter, yDif: SingleConvoluter) extends lib.ProcConv{
		/**
		 * Combines precomputed x and y responses of one slice into a single result slice.
		 */
		protected def procSliFromXyDif(ipX:  ImageProcessor, ipY: ImageProcessor): ImageProcessor
		final def titlePostfix: String = name
		/**
		 * Convolves the slice once with each kernel of the pair, then combines the two responses.
		 */
		final def procSli(ip: ImageProcessor): ImageProcessor =  
			procSliFromXyDif(xDif(ip), yDif(ip))
		/**
		 * Lets other code reuse a combination on x and y responses it already has, without
		 * convolving again.
		 */
		final def apply(ipX:  ImageProcessor, ipY: ImageProcessor): ImageProcessor = 
			procSliFromXyDif(ipX,  ipY)
	}	
	class GradMagnitude(name: String, 
			xDif: SingleConvoluter, yDif: SingleConvoluter) extends XyDifUse(name, xDif, yDif){
		/**
		 * Per-pixel hypot of the two responses: x=3, y=4 gives 5. Both inputs must have equal
		 * pixel counts.
		 */
		final def procSliFromXyDif(ipX:  ImageProcessor, ipY: ImageProcessor): ImageProcessor = 
			lib.ImgF.mkRet(ipX){ ipDst => 
				for (i <- 0 until ipX.getPixelCount) 
					ipDst setf(i, math.hypot(ipX getf i, ipY getf i).toFloat)
			}
	}
	object PrewittMag extends GradMagnitude("prwm", PrewittX, PrewittY)
	object   SobelMag extends GradMagnitude("sblm",   SobelX,   SobelY)
	object  ScharrMag extends GradMagnitude("schm",  ScharrX,  ScharrY)
	
	class ContourDirection(name: String, 
			xDif: SingleConvoluter, yDif: SingleConvoluter) extends XyDifUse(name, xDif, yDif){
		/**
		 * Orientation in [-90, 90] degrees, ignoring gradient sign: x=-1, y=1 and x=1, y=-1 both
		 * give -45.
		 */
		final def procSliFromXyDif(ipX:  ImageProcessor, ipY: ImageProcessor): ImageProcessor =
			lib.ImgF.mkRet(ipX){ ipDst => 
				for (i <- 0 until ipX.getPixelCount) 
					ipDst setf(i, (math.atan(ipY.getf(i)/ipX.getf(i)).toFloat).toDegrees)
			}
	}
	object PrewittDir extends ContourDirection("prwd", PrewittX, PrewittY)
	object   SobelDir extends ContourDirection("sbld",   SobelX,   SobelY)
	object  ScharrDir extends ContourDirection("schd",  ScharrX,  ScharrY)
	
	class GradVect(name: String, 
			xDif: SingleConvoluter, yDif: SingleConvoluter) extends XyDifUse(name, xDif, yDif) {
		/**
		 * Uses the same angle mapping as DxDy2DirVectMag, so values lie in (-180, 180]: x=0, y=2
		 * gives atan(0)+90 = 90.
		 */
		final def procSliFromXyDif(ipX:  ImageProcessor, ipY: ImageProcessor): ImageProcessor = 
			lib.ImgF.mkRet(ipX){ ipDst => 
				for (i <- 0 until ipX.getPixelCount){
					val dy = ipY getf i
					val ang: Double = {
						if (0f == dy) scala.math.Pi
						/* principal arctan is within -(PI/2) .. (PI/2)*/
						else if (dy > 0) math.atan(ipX.getf(i) / dy) + r90
						else math.atan(ipX.getf(i) / dy) - r90
					}
					ipDst setf(i, (ang.toFloat).toDegrees)
				}
			}
	}
	object PrewittVect extends GradVect("prwv", PrewittX, PrewittY)
	object   SobelVect extends GradVect("sblv",   SobelX,   SobelY)
	object  ScharrVect extends GradVect("schv",  ScharrX,  ScharrY)
	
	/* Thinning gradient edges  */
	private def procSliThinFromMagEdge(ipMag: ImageProcessor, 
			ipEdgeAngle: ImageProcessor): ImageProcessor = 
		// Keeps the magnitude c only at pixels whose value is at least that of both interpolated
		// neighbours across the edge. The one-pixel border is never visited, and ties pass because
		// the tests use >=.
		lib.ImgF.mkRet(ipMag){ipDst => 
			def getMag(x: Double, y: Double) = ipMag.getInterpolatedValue(x, y)
			// Switches interpolation on in the caller's magnitude processor itself, and the
			// setting stays on after return.
			ipMag setInterpolate true	
			/* non-maximum suppression along the edge normal, using interpolated neighbours */
			val (w, h) = lib.UtilImg dim ipMag
			for (y <- 1 until (h-1)){
				for (x <- 1 until (w-1)){
					// Converts the angle to radians; ContourDirection input lies in [-PI/2, PI/2].
					// The offset delta = sin(2|ang|) is 0 at 0 and 90 degrees and 1 at 45, while
					// 30 degrees gives about 0.866.
					val (c/*enter*/, ang) = (ipMag getf(x, y), ipEdgeAngle getf(x, y) toRadians)
					/* hold interpolation value */
					val delta = math.sin(2*(ang.abs))
					/* suppression */
					 if (     ang < -r45) 	{
						// Below -45 degrees: compares against rows y+1 and y-1, with x shifted by
						// -delta and +delta.
						if(   c >= getMag(x-delta, y+1) &&
							  c >= getMag(x+delta, y-1))
							  ipDst setf (x, y, c) }
					 else if (ang < r0) 		{
						 // From -45 to 0 degrees: compares against columns x-1 and x+1, with y
						 // shifted by +delta and -delta.
						 if(  c >= getMag(x-1, y+delta) &&
							  c >= getMag(x+1, y-delta)) 
							  ipDst setf (x, y, c) }
					 else if (ang < r45) 	{
						 // From 0 to 45 degrees: compares against columns x-1 and x+1, with y
						 // shifted by -delta and +delta.
						 if(  c >= getMag(x-1, y-delta) &&
							  c >= getMag(x+1, y+delta)) 
							  ipDst setf (x, y, c) }
					 else 								{
						 // 45 degrees and above: compares against rows y-1 and y+1, with x shifted
						 // by -delta and +delta.
						 if(  c >= getMag(x-delta, y-1) &&
							  c >= getMag(x+delta, y+1)) 
							  ipDst setf (x, y, c) }
				}
			}
		}
	class ThinEdgeFromXyDif(name: String, 
			xDif: SingleConvoluter, yDif: SingleConvoluter) extends XyDifUse(name, xDif, yDif){
		/**
		 * PrewittMag and PrewittDir are used only through apply, which combines the given
		 * responses without convolving. The kernel pair given to this class therefore still
		 * decides the result.
		 */
		final def procSliFromXyDif(ipX:  ImageProcessor, ipY: ImageProcessor): ImageProcessor =   
			procSliThinFromMagEdge( 
				PrewittMag(ipX, ipY), 
				PrewittDir(ipX, ipY) )
	}
	object PrewittThin extends ThinEdgeFromXyDif("prwt", PrewittX, PrewittY)
	object   SobelThin extends ThinEdgeFromXyDif("sblt",   SobelX,   SobelY)
	object  ScharrThin extends ThinEdgeFromXyDif("scht",  ScharrX,  ScharrY)
	
	/* (Kirsh-)Compass Operators */
	class CompassConvoluter(name: String, kernels: Array[Array[Array[Float]]]) 
	extends lib.ProcAllSliToStk{
		/**
		 * Each kernel is converted once. Response order follows kernel order, and the angle tables
		 * rely on that.
		 */
		private val ipKernels = kernels map lib.UtilImg.arrToIp
		final def titlePostfix: String = name
		/**
		 * Turns each input slice into a stack with one slice per kernel.
		 */
		final def procSliToStk(ip: ImageProcessor, z: Int): ImageStack = 
			lib.UtilImg.ips2ist(procSliToSlis(ip))
		final def procSliToSlis(ip: ImageProcessor): Array[ImageProcessor] = 
			ipKernels map { ipK => 
				ConvolvInSpatial.dim2x2(ip, ipK)
			}
	}
	class GradMagnitudeFromCompass(name: String, cc: CompassConvoluter) extends lib.ProcConv{
		final def titlePostfix: String = name
		final def procSli(ip: ImageProcessor): ImageProcessor = 
			respToSli(cc.procSliToSlis(ip))
		final def respToSli(ipsCompassResp: Array[ImageProcessor]): ImageProcessor = 
			// Projects the responses into one slice with lib.ImgPrj's max function.
			lib.ImgPrj.procIps(ipsCompassResp, lib.ImgPrj max)
	}
	class AngleFromCompass(name: String, cc: CompassConvoluter, 
			degrees: Array[Float]) extends lib.ProcConv {
		final def titlePostfix: String = name
		final def procSli(ip: ImageProcessor): ImageProcessor = 
			respToSli(cc.procSliToSlis(ip))
		final def respToSli(ipsCompassResp: Array[ImageProcessor]): ImageProcessor =  
			// Per pixel, finds the index of the largest of the first eight responses and stores
			// that index's angle. The strict < keeps the earliest index on ties.
			lib.ImgF.mkRet(ipsCompassResp(0)){ipDst => 
				for(i <- 0 until ipDst.getPixelCount){
					// Float.MinValue is the most negative finite float, so any finite response
					// replaces it.
					var (maxMag, maxIdx) = (Float.MinValue, -1)
					for(j <- 0 until 8){
						val curMag = ipsCompassResp(j) getf i
						if (maxMag < curMag){ maxMag = curMag; maxIdx = j	}
					}
					ipDst setf(i, degrees(maxIdx)) 
				}
			}
	}
	/**
	 * Kernels i and i+4 respond to opposite directions, so they share one orientation modulo 180
	 * degrees.
	 */
	class ContourDirectionFromCompass(name: String, cc: CompassConvoluter) 
	extends AngleFromCompass(name, cc, Array( 90f,  45f,    0f,  -45f, 
																						-90f,  45f,    0f,  -45f))
	/**
	 * Eight distinct angles 45 degrees apart: a winning kernel at index 2 gives 180.
	 */
	class GradVectFromCompass(name: String, cc: CompassConvoluter) 
	extends AngleFromCompass(name, cc, Array( 90f, 135f,  180f, -135f,
																						-90f, -45f,    0f,    45f))
	class ThinEdgeFromCompass(name: String, cc: CompassConvoluter) 
	extends lib.ProcConv {
		/**
		 * Both helpers are used only through respToSli, so their empty titles play no part here.
		 */
		private val ( mag,  dir) = (
		new GradMagnitudeFromCompass("", cc), 
		new ContourDirectionFromCompass("", cc) )
		final def titlePostfix: String = name
		final def procSli(ip: ImageProcessor): ImageProcessor = {
			// Convolves once and feeds the same eight responses to both the magnitude and the
			// direction step.
			val ips = cc.procSliToSlis(ip)
			procSliThinFromMagEdge(mag respToSli ips, dir respToSli ips)
		}
	}
	
	/**
	 * Sobel-like kernels rotated in 45-degree steps: index 0 equals SobelY and index 2 equals
	 * SobelX.
	 */
	object RobinsonCompass extends CompassConvoluter("robc", 
		Array(
		Array(Array( -1f,  -2f,  -1f), // 90 deg
			  Array(  0f,   0f,   0f),
			  Array(  1f,   2f,   1f)),
		Array(Array( -2f,  -1f,   0f), // 45 deg
			  Array( -1f,   0f,   1f),
			  Array(  0f,   1f,   2f)),
		Array(Array( -1f,   0f,   1f),   
			  Array( -2f,   0f,   2f),
			  Array( -1f,   0f,   1f)),
		Array(Array(  0f,   1f,   2f),
			  Array( -1f,   0f,   1f),
			  Array( -2f,  -1f,   0f)),  
  		Array(Array(  1f,   2f,   1f),
			  Array(  0f,   0f,   0f),
			  Array( -1f,  -2f,  -1f)),
		Array(Array(  2f,   1f,   0f),
			  Array(  1f,   0f,  -1f),
			  Array(  0f,  -1f,  -2f)),
		Array(Array(  1f,   0f,  -1f),
			  Array(  2f,   0f,  -2f),
			  Array(  1f,   0f,  -1f)),
		Array(Array(  0f,  -1f,  -2f),
			  Array(  1f,   0f,  -1f),
			  Array(  2f,   1f,   0f))
		))
	/**
	 * All four Robinson operators share one compass and differ only in how they combine its eight
	 * responses.
	 */
	object RobinsonMag extends GradMagnitudeFromCompass("robm", RobinsonCompass)
	object RobinsonDir extends ContourDirectionFromCompass("robd", RobinsonCompass)
	object RobinsonVect extends GradVectFromCompass("robv", RobinsonCompass)
	object RobinsonThin extends ThinEdgeFromCompass("robt", RobinsonCompass)
	
	/**
	 * Each Kirsch kernel holds three 5s, five -3s and a centre 0, so it sums to zero.
	 */
	object KirschCompass extends CompassConvoluter ("kirschc", 
		Array(
		Array(Array( -3f,  -3f,  -3f), // 90 deg
			  Array( -3f,   0f,  -3f),
			  Array(  5f,   5f,   5f)),
		Array(Array( -3f,  -3f,  -3f), // 45 deg
			  Array( -3f,   0f,   5f),
			  Array( -3f,   5f,   5f)),
		Array(Array( -3f,  -3f,   5f),   
			  Array( -3f,   0f,   5f),
			  Array( -3f,  -3f,   5f)),
		Array(Array( -3f,   5f,   5f),
			  Array( -3f,   0f,   5f),
			  Array( -3f,  -3f,  -3f)),  
  		Array(Array(  5f,   5f,   5f),
			  Array( -3f,   0f,  -3f),
			  Array( -3f,  -3f,  -3f)),
		Array(Array(  5f,   5f,  -3f),  
		      Array(  5f,   0f,  -3f),
		      Array( -3f,  -3f,  -3f)),
		Array(Array(  5f,  -3f,  -3f),  
			  Array(  5f,   0f,  -3f),
			  Array(  5f,  -3f,  -3f)),
		Array(Array( -3f,  -3f,  -3f),  
			  Array(  5f,   0f,  -3f),
			  Array(  5f,   5f,  -3f))
		))
	/**
	 * Same four combinations as the Robinson group, here applied to the Kirsch responses.
	 */
	object KirschMag extends GradMagnitudeFromCompass("kirschm", KirschCompass)
	object KirschDir extends ContourDirectionFromCompass("kirschd", KirschCompass)
	object KirschVect extends GradVectFromCompass("kirschv", KirschCompass)
	object KirschThin extends ThinEdgeFromCompass("kirscht", KirschCompass)
}
