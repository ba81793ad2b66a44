/*
 * One found circle: centre, radius and the vote it got.
 */
package lpx.ijp.plg.hough

case class Circle(cx: Int, cy: Int, radius: Int, vote: Float)
