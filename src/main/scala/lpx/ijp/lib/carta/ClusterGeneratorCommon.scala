/*
 * Parses generator specs of the form name@param@…, as listed in args, into ClusterGenerator
 * instances.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.Util

object ClusterGeneratorCommon {
	val defaultGeneratorArg = "blsom"
	val args = Array[String]("blsom", "blsom@ITER1@ITER2", "etbs", "etbs@ITER1@ITER2@USE_SOM_GLOBAL_BMU")
	private def toInt(s: String, default: => Int) = Util.toIntWithDefault(s, default)
	def fromStr(s: String): Option[ClusterGenerator] = {
		// A bare name recurses with its defaults, so "etbs" becomes "etbs@5@10@t". Any other
		// parameter count gives None, and the numbers pass through toIntWithDefault with 5 and 10.
		val flds = s.split("@")
		val args = flds.drop(1)
		val size = args.size
		flds(0) match {
			case "blsom" if size == 0 => // default parameter
				fromStr("blsom@5@10")
			case "blsom" if size == 2 =>
				Some(new ClusterGeneratorBlSom(toInt(args(0), 5), toInt(args(1), 10)))
			case "etbs" if size == 0 => // default parameter
				fromStr("etbs@5@10@t")
			case "etbs" if size == 3 =>
				Some(new ClusterGeneratorEvolvingTreeBlSom(toInt(args(0), 5), toInt(args(1), 10), Util.chrToBool(args(2))))
			case _ => None
		}
	}
}
