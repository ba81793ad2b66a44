package lpx.ijp.lib

/** Extracts 8-chain codes */
object ChainCodeExtractor8 extends ChainCodeExtractor { val step = 1 }
