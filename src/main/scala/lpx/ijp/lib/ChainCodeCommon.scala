package lpx.ijp.lib

/**
 * ==ChainCode Common Declarations==
 */
object ChainCodeCommon {
  /** Chain code direction */
  type Dir = Byte

  /** Chain code direction: North */
  val N: Dir = 0

  /** Chain code direction: North-East */
  val NE: Dir = 1

  /** Chain code direction: East */
  val E: Dir = 2

  /** Chain code direction: South-East */
  val SE: Dir = 3

  /** Chain code direction: South */
  val S: Dir = 4

  /** Chain code direction: South-West */
  val SW: Dir = 5

  /** Chain code direction: West */
  val W: Dir = 6

  /** Chain code direction: North-West */
  val NW: Dir = 7

  /** Chain code section delimiter (Start) */
  val startCcz: Dir = 8

  /** Chain code section delimiter (Stop) */
  val stopCcz: Dir = 9
}
