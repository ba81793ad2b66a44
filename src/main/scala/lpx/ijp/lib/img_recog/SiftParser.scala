package lpx.ijp.lib.img_recog

object SiftParser {
  val fmtStr = Array(
    "sift_{r|i}-hist-{f|h}-{w|o}",
    "sift_{r|i}-surf-{A|a}{R|r}{E|e}-{w|o}")

  /**
   * Parses a string and produces a SIFT-based descriptor accordingly. The string must follow one
   * of the formats below or else an error will occur:
   *
   * - sift_\$grid-hist-\$dir-\$addWinInfo
   *   - $grid means the chosen grid. Either 'r'(regular) or 'i'(irregular);
   *   - $dir means the direction mode. Either 'f'(full circle) or 'h'(half circle);
   *   - $addWinInfo means whether window information should be included.
   *     Either 'w'(yes) or 'o'(no);
   *
   * - sift_\$grid-surf-\$norm-\$addWinInfo
   *   - $grid is the same as above;
   *   - $norm means the normalization mode. Three letters, one from each of "Aa", "Rr" and "Ee":
   *     'A'(normalize among all sub-regions)
   *     'R'(normalize within each sub-region)
   *     'E'(use 8 directions rather than 4 directions)
   *     The corresponding lowercase letter means the opposite operation (i.e. 'a', 'r', 'e');
   *   - $addWinInfo is the same as above.
   */
  def apply(s: String) = {
    require(s startsWith "sift_", "invalid format: " + s)
    // Only the text after the first underscore is used, e.g. "sift_r-hist-f-w" gives r, hist, f,
    // w.
    val flds = (s split "_")(1) split "-"
    require(flds.size == 4, "invalid format: " + s)
    // Only the first character of a field is checked, so "rx" passes as regular.
    require("ri" contains flds(0)(0), "invalid format: " + s)
    val grid = if (flds(0)(0) == 'r') SiftGridNormal else SiftGridIrregular
    // A mode other than hist or surf throws a MatchError, not a requirement failure.
    val mode = flds(1) match {
      case "hist" => {
        val c = flds(2)(0)
        require("fh" contains c, "invalid format: " + s)
        new SiftModeHist(grid, c == 'f')
      }
      case "surf" => {
        // A norm field shorter than three characters throws an index error before these checks
        // report.
        require("Aa" contains flds(2)(0), "invalid format: " + s)
        require("Rr" contains flds(2)(1), "invalid format: " + s)
        require("Ee" contains flds(2)(2), "invalid format: " + s)
        new SiftModeSurf(grid, flds(2)(0) == 'A', flds(2)(1) == 'R', flds(2)(2) == 'E')
      }
    }
    require("wo" contains flds(3)(0), "invalid format: " + s)
    new Sift(mode, flds(3)(0) == 'w')
  }
}
