/*
 * A GRAY8-only plug-in entry that shows the dialog, then builds the processor for the chosen mode
 * symbol. A single feature, all features, traced or free ROIs, or the surrounding-image debug view
 * each get their own class.
 */
package lpx.ijp.plg.blob_measure

import lpx.ijp.lib._ 

object Ijp extends LpxPlugIn {
	
	// ------------- //
			
	override def config(argStr:String) = runWithGray{ imp =>{
		
		// Data //
		assert(Img8.is(imp), "GRAY8 required")
		
		// GUI //
		input( mode, feature, connect8, intensityPad, overwrite )
		
		// Return //
		mode.getSym match {
			// The choice comes back as a dialog candidate and is cast to Base to reach procSli.
			case 'selected			=> new DrawSingleFeature(feature.getChoiced.asInstanceOf[Features.Base], connect8(), intensityPad().toFloat)
			case 'all						=> new DrawMultiFeatures( Features.all.map(_.asInstanceOf[Features.Base]), connect8(), intensityPad().toFloat)
			case 'toTracedRoi 	=> new ToRoi(false, connect8())
			case 'toFreeRoi			=> new ToRoi( true, connect8())
			case 'debugSurroundingIp	=> new DebugSurroundingIp(connect8())
		}
	}}

	// ------------- //	
	
	private val mode = arg( "blobMeasureMode",
													Seq[Symbol]('selected, 'all, 'toTracedRoi, 'toFreeRoi, 'debugSurroundingIp))
	/**
	 * Offers every registered feature, so the choice list follows Features.all.
	 */
	private val feature			= arg("feature", Features.all)
	private val connect8 		= arg("connect8", true)
	/**
	 * Kept as a Double and narrowed to Float when passed on.
	 */
	private val intensityPad= arg("intensityPad", 0.0)
}
