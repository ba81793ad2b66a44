package lpx.ijp.lib

package object cluster {
  /** the element type of the vectors the clustering classes take */
  type Real = Float
}
