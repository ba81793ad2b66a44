package lpx.ijp.lib

/** Chain codes with z (for each layer) */
case class ChainCodeWithZ(cc: ChainCode, z: Int)
