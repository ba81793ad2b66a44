/*
 * LabelBlobs preset with connect8 fixed to false for every slice.
 */
package lpx.ijp.plg.filter2d

object LabelBlobs4  extends LabelBlobs(false)
