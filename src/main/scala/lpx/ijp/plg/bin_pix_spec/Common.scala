/*
 * Lists the pixel kinds offered for picking; PickerAll outputs one slice each, in this order.
 */
package lpx.ijp.plg.bin_pix_spec

object Common {
  // Picker/PickerAllで選べる画素の種類
  val pickSyms: Array[Symbol] = Array(
    'isolated,
    'end,
    'onLine,
    'branch,
    'cross,
    'border4,
    'hole,
    'cutEnd
  )
}
