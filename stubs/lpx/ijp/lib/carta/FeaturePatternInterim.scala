package lpx.ijp.lib.carta

// INTERIM stand-in for src/main/scala/lpx/ijp/lib/carta/FeaturePattern.scala, which needs most of
// lib/carta, lib/ga and plg/features and does not compile yet, while lib/supl's FeatureImportance
// (hence the decision forests, and lib/cluster through them) needs it. Only the members lib/supl
// calls, writing the same file. Delete this file when lib/carta comes into the build.
case class FeaturePattern(pat: Array[Boolean]) {
  def saveFile(filename: String): Unit = lpx.ijp.lib.UtilFile.withWriter(filename, false) { pw =>
    pw.println("#LpxCarta-FeaturePattern")
    pw.println(pat.map { p => if (p) 1 else 0 }.mkString(","))
  }
}
