/*
 * Singleton that reuses LabelBlobs, passing true as its one constructor argument.
 */
package lpx.ijp.plg.filter2d

object LabelBlobs8 extends LabelBlobs(true)
