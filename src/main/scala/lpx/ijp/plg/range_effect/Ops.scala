/*
 * Supplies the two step rules for an effect's argument, adding diff or multiplying by diff.
 * Example: start 1 and diff 2 give 1, 3, 5 with add and 1, 2, 4 with multiply.
 */
package lpx.ijp.plg.range_effect

import lpx.ijp.lib.LpxGenericDialog.ChoiceCandidate

object Ops {
  def all = Array[ChoiceCandidate](Add, Multiply)

  abstract class Op(title: String) extends ChoiceCandidate(title) {
    def mkStepper(diff: Double): Double=>Double
  }

  object Add extends Op("add") {
    def mkStepper(diff: Double): Double=>Double = { arg =>
      arg + diff
    }
  }

  object Multiply extends Op("multiply") {
    def mkStepper(diff: Double): Double=>Double = { arg =>
      arg * diff
    }
  }
}
