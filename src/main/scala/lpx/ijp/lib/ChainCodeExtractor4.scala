package lpx.ijp.lib

/** Extracts 4-chain codes */
object ChainCodeExtractor4 extends ChainCodeExtractor { val step = 2 }
