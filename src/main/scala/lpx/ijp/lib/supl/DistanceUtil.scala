/*
 * Maps a case-insensitive code to a distance; "-" also selects squared Euclidean, and other codes
 * throw MatchError.
 */
package lpx.ijp.lib.supl

object DistanceUtil {
  def str2distanceDef(s: String): Distance =
    s.toUpperCase match {
      case "E"  => DistanceEuclidean
      case "M"  => DistanceManhattan
      case "ES" => DistanceEuclideanSq
      case "-"  => DistanceEuclideanSq
      case "CB" => DistanceChebyshev
    }
}
