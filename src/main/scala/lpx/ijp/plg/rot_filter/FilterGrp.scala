/*
 * Reduces a Float array to a single Float with a filter chosen by symbol. `apply` maps each symbol
 * in `filterSyms` to its singleton filter, and any other symbol raises a `MatchError`.
 */
package lpx.ijp.plg.rot_filter

object FilterGrp {
  def apply(sym: Symbol): Filter = {
    sym match {
      case 'mean => Mean
      case 'max => Max
      case 'min => Min
      case 'median => Median
      case 'width => Width
      case 'variance => Variance
      case 'size => Size
      case 'first => First
      case 'last => Last
    }
  }

  val filterSyms = Seq('mean, 'max, 'min, 'median, 'width, 'variance, 'size, 'first, 'last)

  trait Filter {
    def get(arr: Array[Float]): Float
  }
  object Mean extends Filter {
    def get(arr: Array[Float]) = arr.sum / arr.length
  }
  object Max extends Filter {
    def get(arr: Array[Float]) = arr.max
  }
  object Min extends Filter {
    def get(arr: Array[Float]) = arr.min
  }
  object Median extends Filter {
    def get(arr: Array[Float]) = lpx.ijp.lib.Median byModifind arr
  }
  object Width extends Filter {
    /**
     * Range of the values: [2, 5, 3] gives 5 - 2 = 3.
     */
    def get(arr: Array[Float]) = arr.max - arr.min
  }
  object Variance extends Filter {
    def get(arr: Array[Float]) = {
      val mean = Mean.get(arr)
      (0f /: arr) { (acc, e) =>
        val diff = e - mean
        acc + diff * diff
      } / arr.length
    }
  }
  object Size extends Filter {
    /**
     * The Int length widens to Float.
     */
    def get(arr: Array[Float]) = arr.length
  }
  object First extends Filter {
    def get(arr: Array[Float]) = arr(0)
  }
  object Last extends Filter {
    def get(arr: Array[Float]) = arr.last
  }
}
