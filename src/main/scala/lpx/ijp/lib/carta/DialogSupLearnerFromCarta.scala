/*
 * Parses a seven-token forest spec string, loads its values into the dialog fields, calls input on
 * those fields, then builds the spec string again from the fields' current values. The first and
 * fourth tokens are ignored when parsing, and the output always writes "decForest" and "t" in
 * those places.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.{LpxGenericDialogInput, Util}

import collection.JavaConversions._

object DialogSupLearnerFromCarta extends LpxGenericDialogInput {
  private val extraMode = arg("extraMode", true)
  private val impurity = arg("impurity", Seq('gini, 'entropy, 'quinlan, 'wehenkel, 'misclass))
  private val numTrees = arg("numTrees", 100)
  private val perBranch = arg("numFeaturesPerBranch", Seq('squareRoot, 'single, 'q1, 'q2, 'q3, 'q4))
  private val stop = arg("numPopToStopBranch", 1)

  def apply(current: String): String = {
    // This pattern throws a MatchError unless the split gives exactly seven tokens.
    val Array(_, extraModeStr, impurityStr, _, numTreeStr, perBranchStr, stopStr) = Util.splitBySpaces(current)

    // Only a leading 'e' in any case turns extra mode on, so "R" turns it off.
    extraMode() = extraModeStr.toLowerCase.head == 'e'
    // These indices must follow the symbol order in impurity's Seq, and any other first letter
    // throws a MatchError.
    impurity setIdx (impurityStr.toLowerCase.head match {
      case 'g' => 0
      case 'e' => 1
      case 'q' => 2
      case 'w' => 3
      case 'm' => 4
    })
    numTrees() = numTreeStr.toInt
    // For example, "Q3" lowercases to "q3", which is index 4 and so the symbol 'q3.
    perBranch setIdx (perBranchStr.toLowerCase match {
      case "-" => 0
      case "1" => 1
      case "q1" => 2
      case "q2" => 3
      case "q3" => 4
      case "q4" => 5
    })

    stop() = Util.toIntWithDefault(stopStr, 1)

    input(extraMode, impurity, numTrees, perBranch, stop)

    //return
    val retExtraMode = if (extraMode()) 'E' else 'R'
    val retImpurity = impurity.getSym match {
      case 'gini => 'G'
      case 'entropy => 'E'
      case 'quinlan => 'Q'
      case 'wehenkel => 'W'
      case 'misclass => 'M'
    }
    val retPerBranch = perBranch.getSym match {
      case 'squareRoot => "-"
      case 'single => "1"
      case 'q1 => "q1"
      case 'q2 => "q2"
      case 'q3 => "q3"
      case 'q4 => "q4"
    }
    // A stop of 1 is written as "-", while a stop of 5 is written as "5".
    val retStop = stop() match {
      case 1 => "-"
      case n => n.toString
    }
    "decForest %s %s t %s %s %s" format(retExtraMode, retImpurity, numTrees(), retPerBranch, retStop)
  }
}
