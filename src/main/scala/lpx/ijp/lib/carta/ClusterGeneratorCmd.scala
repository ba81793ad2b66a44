/*
 * Command-line entry point that turns a feature CSV into a cluster CSV. It loads the features,
 * turns the selector string into a boolean pattern, runs the named generator and filler on an
 * initial cluster of the given map size, and saves the result.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.Util

object ClusterGeneratorCmd extends Util.AppBase {
	def main(args: Array[String]) {
		if (args.size != 7) usage(
			"<src.ft.csv> <selector:-> <somX:-> <somY:-> <clusterGenerator> <clusterFiller> <dst.cl.csv>\n" +
			"clusterGenerator: " + ClusterGeneratorCommon.args.mkString(" | ") + "\n" +
			"clusterFiller: " + ClusterFillerCommon.args.mkString(" | "))
		// An unrecognised generator or filler string makes Option.get throw
		// NoSuchElementException.
		val (srcFtFile, selector, somX, somY, clusterGenerator, clusterFiller, dstClFile) =
			(args(0), args(1), Util.toIntWithDefault(args(2), Cluster.Default.somSizeX), Util.toIntWithDefault(args(3), Cluster.Default.somSizeY),
				ClusterGeneratorCommon.fromStr(args(4)).get, ClusterFillerCommon.fromStr(args(5)).get, args(6))
		val fileFt = FeatureFile.loadFile(srcFtFile)
		val fp = FeaturePattern.fromFeatureFile(fileFt).bySelectorStr(selector)
		clusterGenerator
			.generate(fileFt, Cluster.init.updateSomSize(somX, somY), fp.pat, clusterFiller)
			.saveFile(dstClFile)
	}
}
