/*
 * A ProcSeq whose list of steps is the array given at construction.
 */
package lpx.ijp.lib

final class ProcSeqArr(arr: Array[ProcBase]) extends ProcSeq {
  final def getProcs: Array[ProcBase] = arr
}
