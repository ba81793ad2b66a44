/*
 * Declares an empty final class Optimizer and its empty companion object.
 */
package lpx.ijp.lib.carta.jni

object Optimizer

final class Optimizer
