package lpx.ijp.lib.img_recog

import lpx.ijp.lib.UtilFile

object RecogImgFiles {
  /** the image files an argument names: a directory, or a list file with one file a line */
  def arg2files(arg: String): Array[String] = UtilFile.getFilesFromCmdLineArg(arg)

  /** the votes of the trees, one a label */
  final case class VotesResult(votes: Array[Float]) {
    private val sum = votes.sum
    /** the label with the most votes (the first of a tie) */
    lazy val winner: Int = votes.indexOf(votes.max)
    /** the share of the votes that the winner has */
    lazy val winnerRatio: Double = votes(winner) / sum.toDouble
    def strRaw: String = votes.mkString(" ")
    def strProbs: String = votes.map(_ / sum).mkString(" ")
  }
}
