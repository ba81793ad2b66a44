/*
 * Writes one line for each target ROI through UtilIj, in the format picked by the symbol given at
 * construction.
 */
package lpx.ijp.plg.roi_util

import lpx.ijp.lib.RoiZ
import lpx.ijp.lib.UtilRoiMgr
import lpx.ijp.lib.UtilIj
import lpx.ijp.lib.UtilRoi

class Writer(tgtRzs:Array[RoiZ], fmt:Symbol){
	def this(rz:RoiZ, fmt:Symbol) = this(Array[RoiZ](rz),fmt)

	/**
	 * The formatter is chosen once per Writer, and any symbol not listed here throws a MatchError
	 * during construction.
	 */
	private val toStr:RoiZ => String = fmt match {
		case 'writeNameAndStr   =>(rz)=>"%s %s".format(rz.name, rz.roi.toString())
		case 'writeName         =>(rz)=>rz.name
		case 'writeStr          =>(rz)=>rz.roi.toString()
		case 'writeRoiZ         =>(rz)=>"%s %s".format(rz.z, rz.name)
		case 'writeAnn          =>(rz)=>UtilRoiMgr.label2ann(rz.name)
		// The extra newline puts a blank line after each ROI's info block.
		case 'writeInfoStrLines => (rz)=>UtilRoi.roi2infoStrLines(rz.roi) + "\n"
	}

	def proc()={
		for(rz<-tgtRzs)
			UtilIj.writeln(toStr(rz))
	}
}
