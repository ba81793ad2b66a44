/*
 * IntNorm named mode0, mixing in Mode0Base and NopDivideBase; defines nothing itself.
 */
package lpx.ijp.plg.stk_filter

import java.awt.Rectangle

class Mode0(rect: Option[Rectangle] = None)
  extends IntNorm(rect,"mode0") with Mode0Base
  with NopDivideBase {
}
