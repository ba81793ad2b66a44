/*
 * Pairs a loaded Arff with its path; basename keeps the file name up to its first dot.
 */
package lpx.ijp.plg.arff

import lpx.ijp.lib.supl.Arff

class ArffWithFilename(val arff: Arff, val filename: String) {
  lazy val basename = filename.split("/").last.split("\\.")(0)  
}
